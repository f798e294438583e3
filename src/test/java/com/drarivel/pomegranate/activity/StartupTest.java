/*
 * Runs WelcomeActivity against the test server and checks what it puts into AppConfig and which
 * screen follows. The FIRST_START preference decides between showing the guide in flContent and
 * going straight to MainActivity. A stored login token also makes the start fetch the user, and a
 * token the server refuses clears the user while the settings still load. Each test builds a fresh
 * activity with start().
 */
package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WelcomeActivity against the server stand-in: what it loads and where it goes next. */
public class StartupTest extends ServerTest {

    private WelcomeActivity start() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void firstStartLoadsEverythingShowsGuideThenMainScreen() throws Exception {
        User login = new User();
        login.token = TOKEN;
        // A stored login with TOKEN, so loading also fetches the user's profile.
        AppConfig.setLoginUser(login);
        final WelcomeActivity welcome = start();
        final View guide = welcome.findViewById(R.id.flContent);
        // The guide shows only once loading is done, so user, setting and races can be asserted
        // right after.
        waitFor(() -> guide.getVisibility() == View.VISIBLE);
        assertEquals(PHONE, AppConfig.getUser().phone);
        assertTrue(AppConfig.getSetting().getCity().length() > 0);
        assertTrue(AppConfig.getMatchs().size() > 1);

        ArrayList<View> start = new ArrayList<>();
        guide.findViewsWithText(start, "立即体验", View.FIND_VIEWS_WITH_TEXT);
        // The guide's button starts MainActivity, finishes this screen and stores FIRST_START as
        // false.
        start.get(0).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // The default "true" is returned when nothing is stored, so "false" proves the value was
        // written.
        assertEquals("false", PreferenceUtil.getString("FIRST_START", "true"));
    }

    @Test
    public void laterStartGoesStraightToMainScreen() throws Exception {
        PreferenceUtil.putString("FIRST_START", "false");
        final WelcomeActivity welcome = start();
        waitFor(welcome::isFinishing);
        assertEquals(View.GONE, welcome.findViewById(R.id.flContent).getVisibility());
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back while it loads leaves the app: nothing opens after it. */
    @Test
    public void backWhileLoadingOpensNothing() throws Exception {
        PreferenceUtil.putString("FIRST_START", "false");
        // Clearing setting and races makes the activity load them, so back is pressed while
        // loading runs.
        AppConfig.setSetting(null);
        AppConfig.setMatchs(null);
        final WelcomeActivity welcome = start();
        welcome.onBackPressed();
        // Loading still completes into AppConfig after back.
        waitFor(() -> AppConfig.getSetting() != null && !AppConfig.getMatchs().isEmpty());
        Thread.sleep(100);
        // The sleep and three seconds of main-looper time let anything posted within that time run
        // before asserting that nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void refusedTokenLogsOut() throws Exception {
        User login = new User();
        // A token the server does not know.
        login.token = "no-such-token";
        AppConfig.setLoginUser(login);
        AppConfig.setUser(new User());
        final WelcomeActivity welcome = start();
        waitFor(() -> welcome.findViewById(R.id.flContent).getVisibility() == View.VISIBLE);
        assertNull(AppConfig.getUser());
        // The user is cleared, but the settings still loaded.
        assertFalse(AppConfig.getSetting() == null);
    }
}
