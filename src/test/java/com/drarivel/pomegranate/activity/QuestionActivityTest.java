package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.RHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A race's questions (from its page): answers, filtering by text, asking. */
@Config(qualifiers = "h2000dp")
public class QuestionActivityTest extends ServerTest {
    private QuestionActivity a;

    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void open(String raceId) throws Exception {
        ShadowChoreographer.setPaused(true);
        loadSettingAndRaces();
        MatchDetailActivity page = Robolectric.buildActivity(MatchDetailActivity.class,
                new Intent().putExtra("matchId", raceId)).setup().get();
        waitFor(() -> ((TextView) page.findViewById(R.id.tvQuestion)).getText().toString().contains("("));
        page.findViewById(R.id.tvQuestion).performClick();
        Parcel p = Parcel.obtain();
        shadowOf(page).getNextStartedActivity().writeToParcel(p, 0);
        p.setDataPosition(0);
        a = Robolectric.buildActivity(QuestionActivity.class, Intent.CREATOR.createFromParcel(p)).setup().get();
        frames();
    }

    /** Each shown question with its answer. */
    private String rows() {
        frames();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            sb.append(text(rv.getChildAt(i), R.id.tvQuestion)).append('|').append(text(rv.getChildAt(i), R.id.tvAnswer)).append(';');
        }
        return sb.toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        frames();
    }

    private void ask(String text) {
        ((EditText) a.findViewById(R.id.etQuestion)).setText(text);
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, "提问", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static int questions(String raceId) {
        return RHttp.serve(MatchService.class).race(raceId).blockingFirst().data.question.size();
    }

    @Test
    public void answersFilterAndAsk() throws Exception {
        login();
        open("r1");
        String q1 = "可以代领参赛物资吗？|可以，请携带参赛者身份证复印件及授权书。;";
        String q2 = "半程组有年龄限制吗？|半程组要求年满16周岁。;";
        assertEquals(q1 + q2, rows());

        click(R.id.ivSearch);
        assertEquals(View.VISIBLE, a.findViewById(R.id.etSearch).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tvTitle).getVisibility());
        EditText et = a.findViewById(R.id.etSearch);
        et.setText("半程");
        assertEquals("搜索", text(a.getWindow().getDecorView(), R.id.tvCancel));
        click(R.id.tvCancel);
        assertEquals(q2, rows());
        et.setText("代领");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(q1, rows());
        et.setText("");
        assertEquals("取消", text(a.getWindow().getDecorView(), R.id.tvCancel));
        click(R.id.tvCancel);
        assertEquals(q1 + q2, rows());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvTitle).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.etSearch).getVisibility());

        ask("终点有存包处吗？");
        waitFor(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, questions("r1"));
    }

    /** A question without answer yet; a blank question is not sent; without login it asks for it. */
    @Test
    public void unansweredBlankAndLogin() throws Exception {
        open("r2");
        assertEquals("25公里组需要积分资格吗？|暂无回答;", rows());
        ask("");
        frames();
        assertNull(shadowOf(a).getNextStartedActivity());
        ask("补给点有几个？");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        login();
        ask("");
        frames();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, questions("r2"));
    }
}
