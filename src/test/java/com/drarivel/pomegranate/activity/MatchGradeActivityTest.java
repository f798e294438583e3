package com.drarivel.pomegranate.activity;

import android.content.Intent;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.Apply;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.drarivel.pomegranate.activity.UiTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 比赛成绩: what an application holds about its result, and sharing it. */
public class MatchGradeActivityTest extends ServerTest {

    /** The user's application for the race, as 参赛足迹 passes it on. */
    private static MatchGradeActivity open(String raceId, boolean withMatch) {
        login();
        loadSettingAndRaces();
        for (Apply a : RHttp.serve(UserService.class).searchApply(TOKEN).blockingFirst().data) {
            if (a.race.equals(raceId)) {
                if (!withMatch) {
                    a.match = null;
                }
                return Robolectric.buildActivity(MatchGradeActivity.class,
                        new Intent().putExtra("apply", a)).setup().get();
            }
        }
        throw new AssertionError(raceId);
    }

    @Test
    public void showsResultAndShares() {
        MatchGradeActivity a = open("r3", true);
        assertEquals("第三届上海滨江半程马拉松", texts(a, R.id.tvMatchTitle));
        assertEquals("半程马拉松", texts(a, R.id.tvGroup));
        assertEquals("H2046", texts(a, R.id.tvNum));
        assertEquals("318", texts(a, R.id.tvRank));
        assertEquals("01:39:52", texts(a, R.id.tvScore));
        // no share client is installed here, so the share that starts then fails
        shadowOf(a).clickMenuItem(R.id.action_share);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    /** A race not yet run has no result; a missing race is found among the known races. */
    @Test
    public void noResultYet() {
        MatchGradeActivity a = open("r1", false);
        assertEquals("第十届北京城市马拉松", texts(a, R.id.tvMatchTitle));
        assertEquals("A0831", texts(a, R.id.tvNum));
        assertEquals("暂无", texts(a, R.id.tvRank));
        assertEquals("暂无", texts(a, R.id.tvScore));
    }
}
