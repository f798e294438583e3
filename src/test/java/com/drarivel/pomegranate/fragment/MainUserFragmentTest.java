package com.drarivel.pomegranate.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.activity.BlogListActivity;
import com.drarivel.pomegranate.activity.CollectActivity;
import com.drarivel.pomegranate.activity.LoginActivity;
import com.drarivel.pomegranate.activity.MainActivity;
import com.drarivel.pomegranate.activity.MessageActivity;
import com.drarivel.pomegranate.activity.MyMatchActivity;
import com.drarivel.pomegranate.activity.SetActivity;
import com.drarivel.pomegranate.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.drarivel.pomegranate.activity.LoginActivityTest.clickText;
import static com.drarivel.pomegranate.activity.LoginActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 我的: the header of the logged-in user, the entries, and the zeroed look after logout. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the blurred avatar
public class MainUserFragmentTest extends ServerTest {

    private static MainActivity openUserTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.view.ViewGroup) main.findViewById(R.id.llTab)).getChildAt(2).performClick();
        return main;
    }

    /** The tab's own views (other tabs use the same ids). */
    private static View tab(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainUserFragment) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) tab(main).findViewById(id)).getText().toString();
    }

    /** Each entry (by id) opens this screen. */
    private static void opens(MainActivity main, int id, Class<?> screen) {
        tab(main).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsUserOpensEntriesAndZeroesOnLogout() throws Exception {
        loadSettingAndRaces();
        login();
        MainActivity main = openUserTab();
        assertEquals("1280\n积分", text(main, R.id.tvIntegrate));
        assertEquals("2\n排名", text(main, R.id.tvRanking));
        assertEquals("石榴跑者", text(main, R.id.tvName));
        assertEquals(View.GONE, tab(main).findViewById(R.id.tvLogin).getVisibility());
        waitFor(() -> tab(main).findViewById(R.id.llBack).getBackground() instanceof BitmapDrawable);

        opens(main, R.id.tvMyMatch, MyMatchActivity.class);
        opens(main, R.id.tvMyLog, BlogListActivity.class);
        opens(main, R.id.tvMyMessage, MessageActivity.class);
        opens(main, R.id.tvMyCollect, CollectActivity.class);
        opens(main, R.id.tvSet, SetActivity.class);
        tab(main).findViewById(R.id.ivAvatar).performClick();
        UserInfoActivity info = next(main, UserInfoActivity.class);
        clickText(info, "退出登录");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0\n积分", text(main, R.id.tvIntegrate));
        assertEquals("0\n排名", text(main, R.id.tvRanking));
        assertEquals(View.VISIBLE, tab(main).findViewById(R.id.tvLogin).getVisibility());
        assertEquals(View.GONE, tab(main).findViewById(R.id.tvName).getVisibility());
        assertNull(tab(main).findViewById(R.id.llBack).getBackground());
        assertNull(AppConfig.getLoginUser());
        opens(main, R.id.tvMyMatch, LoginActivity.class);
        opens(main, R.id.tvMyLog, LoginActivity.class);
        opens(main, R.id.tvMyMessage, LoginActivity.class);
        opens(main, R.id.tvMyCollect, LoginActivity.class);
        opens(main, R.id.ivAvatar, LoginActivity.class);
        opens(main, R.id.tvLogin, LoginActivity.class);
        opens(main, R.id.tvSet, SetActivity.class);
    }

    /** Only the stored token (a restart): the profile is fetched; a stale token leaves the logged-out look. */
    @Test
    public void loadsProfileFromStoredToken() throws Exception {
        loadSettingAndRaces();
        login();
        AppConfig.setUser(null);
        MainActivity main = openUserTab();
        waitFor(() -> "石榴跑者".equals(text(main, R.id.tvName)));
        assertEquals("2\n排名", text(main, R.id.tvRanking));

        AppConfig.getLoginUser().token = "stale";
        AppConfig.setUser(null);
        MainActivity again = openUserTab();
        for (int i = 0; i < 100; i++) {
            waitFor(() -> true); // the refused profile request answers meanwhile
        }
        assertEquals(View.VISIBLE, tab(again).findViewById(R.id.tvLogin).getVisibility());
        assertEquals("0\n积分", text(again, R.id.tvIntegrate));
    }
}
