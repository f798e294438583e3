/*
 * Static helpers for screen tests built on ServerTest: starting activities, finding views by their
 * text, tapping, typing, answering the latest AlertDialog and reading toasts. Most actions end in
 * click(), which idles the main looper after the tap, so posted work has run before the next step.
 * The dialog helpers act on ShadowDialog's latest dialog and must follow the step that opened it.
 */
package com.drarivel.pomegranate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps a user takes on the app's screens: taps, typing, dialogs and toasts. */
public abstract class UiTest extends ServerTest {

    /** A tap, then the looper runs: ButterKnife takes the next tap, and dialogs answer, only then. */
    public static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    public static View view(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches substrings, so only a view whose text is exactly the
        // label is returned; if there is none, an AssertionError carries the label.
        for (View v : found) if (text(v).equals(text)) return v;
        throw new AssertionError(text);
    }

    public static void tap(Activity a, String label) {
        // The label's parent is clicked, not the label itself.
        click((View) view(a, label).getParent());
    }

    public static void ok() {
        // Confirms the most recently shown dialog.
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Picks a city of the first province (热门). */
    public static void pickCity(int index) {
        // Acts on the application's latest popup window.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) popup.findViewById(R.id.npCity)).setValue(index);
        click(popup.findViewById(R.id.tvOk));
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static String texts(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Texts are joined by single spaces, with a separator only between texts, so one id gives
        // just its text.
        for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(text(a.findViewById(id)));
        return sb.toString();
    }

    public static User me(String token) {
        // Fetches the profile for that token from the server, blocking until it arrives.
        return RHttp.serve(UserService.class).userInfo(token).blockingFirst().data;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String started(Activity from) {
        // Consumes the next started Intent and keeps only the part after the last dot, so
        // ".activity.LoginActivity" becomes "LoginActivity".
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The screen started from this one (once it is), opened with its Intent. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // peek leaves the Intent queued, and started() then consumes it while the Intent is
        // already held here.
        Intent it = shadowOf(from).peekNextStartedActivity();
        assertEquals(screen.getSimpleName(), started(from));
        return Robolectric.buildActivity(screen, it).setup().get();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(toast()));
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The view the dialog on screen holds (its setView). */
    public static <T> T custom(Class<T> type) {
        // Appcompat's custom frame, whose first child is the view given to setView.
        ViewGroup custom = dialog().findViewById(android.support.v7.appcompat.R.id.custom);
        return type.cast(custom.getChildAt(0));
    }
}
