/*
 * Checks the 我的 tab with only a stored token. After login the user is cleared, MainActivity
 * starts, and the third fragment's view is read once the fetched profile name shows. header joins
 * the points and rank texts with the visibilities of the name and login views. opened taps entries
 * in turn and collects the names of the activities they start. After logout through
 * UserInfoActivity the same entries all lead to login.
 */
package com.drarivel.pomegranate.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.activity.MainActivity;
import com.drarivel.pomegranate.activity.UiTest;
import com.drarivel.pomegranate.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** 我的: the header of the logged-in user, the entries, and the zeroed look after logout. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels to blur
public class MainUserFragmentTest extends UiTest {
    private View tab;

    private String header() {
        // Visibilities are appended as numbers, so VISIBLE then GONE reads "08".
        return text(tab.findViewById(R.id.tvIntegrate)) + " " + text(tab.findViewById(R.id.tvRanking)) + " "
                + tab.findViewById(R.id.tvName).getVisibility() + tab.findViewById(R.id.tvLogin).getVisibility();
    }

    private String opened(MainActivity main, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            click(tab.findViewById(id));
            // "Activity" becomes a space in each name, so LoginActivity reads "Login ".
            sb.append(started(main).replace("Activity", " "));
        }
        return sb.toString();
    }

    /** Also: only the stored token (after a restart) is enough, the profile is fetched. */
    @Test
    public void showsUserOpensEntriesAndZeroesOnLogout() throws Exception {
        loadSettingAndRaces();
        login();
        // Clearing the user leaves only the token, so the tab must fetch the profile itself.
        AppConfig.setUser(null);
        MainActivity main = start(MainActivity.class);
        click(view(main, "我的"));
        tab = main.getSupportFragmentManager().getFragments().get(2).getView();
        waitFor(() -> "晨跑者".equals(text(tab.findViewById(R.id.tvName))));
        assertEquals("1280\n积分 2\n排名 " + View.VISIBLE + View.GONE, header());
        // The background becomes a bitmap later, after the profile has loaded.
        waitFor(() -> tab.findViewById(R.id.llBack).getBackground() instanceof BitmapDrawable);
        assertEquals("MyMatch BlogList Message Collect Set ", opened(main, R.id.tvMyMatch, R.id.tvMyLog,
                R.id.tvMyMessage, R.id.tvMyCollect, R.id.tvSet));

        click(tab.findViewById(R.id.ivAvatar));
        UserInfoActivity info = next(main, UserInfoActivity.class);
        click(view(info, "退出登录"));
        // Confirms the logout dialog.
        ok();
        assertEquals("0\n积分 0\n排名 " + View.GONE + View.VISIBLE, header());
        // The background is removed, not just replaced.
        assertNull(tab.findViewById(R.id.llBack).getBackground());
        assertEquals("Login Login Login Login Login Login ", opened(main, R.id.tvMyMatch, R.id.tvMyLog,
                R.id.tvMyMessage, R.id.tvMyCollect, R.id.ivAvatar, R.id.tvLogin));
    }
}
