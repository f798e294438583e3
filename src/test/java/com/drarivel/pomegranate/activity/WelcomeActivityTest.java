/*
 * Runs WelcomeActivity without the ServerTest base, so no test server answers, and checks that a
 * failed settings load leaves only an exit choice. Only ServerTest's static waitFor is borrowed.
 */
package com.drarivel.pomegranate.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** No server reachable: the settings fail to load and the only way on is to exit. */
    @Test
    public void withoutServerOnlyOffersToExit() throws Exception {
        // A null setting makes the activity request it.
        AppConfig.setSetting(null);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.viewPager));
        // The dialog appears once the request has failed, so this polls.
        ServerTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button is hidden, leaving exit as the only choice.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertNull(AppConfig.getSetting());
    }
}
