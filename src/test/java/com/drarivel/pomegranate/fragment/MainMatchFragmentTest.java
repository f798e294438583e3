package com.drarivel.pomegranate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.activity.ApplyActivity;
import com.drarivel.pomegranate.activity.LoginActivity;
import com.drarivel.pomegranate.activity.MainActivity;
import com.drarivel.pomegranate.activity.MatchDetailActivity;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.RHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNumberPicker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The race tab: the races, narrowed by type, city and sort; favourites, quick apply, a race's page. */
@Config(qualifiers = "h2000dp")
public class MainMatchFragmentTest extends ServerTest {
    private ActivityController<MainActivity> main;
    private View tab;

    private void open() throws Exception {
        loadSettingAndRaces();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.llTab)).getChildAt(1).performClick();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMatchFragment) {
                tab = f.getView();
            }
        }
        settle();
    }

    /** The ids of the races the list shows, in order. */
    private String rows() throws Exception {
        settle();
        RecyclerView rv = tab.findViewById(R.id.recyclerView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            String title = text(rv.getChildAt(i), R.id.tvTitle);
            for (Match m : AppConfig.getMatchs()) {
                if (m.getTitle().equals(title)) {
                    sb.append(sb.length() > 0 ? " " : "").append(m.id);
                }
            }
        }
        return sb.toString();
    }

    private View row(String raceId) {
        RecyclerView rv = tab.findViewById(R.id.recyclerView);
        for (int i = 0; i < rv.getChildCount(); i++) {
            for (Match m : AppConfig.getMatchs()) {
                if (m.id.equals(raceId) && m.getTitle().equals(text(rv.getChildAt(i), R.id.tvTitle))) {
                    return rv.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + raceId);
    }

    /** A tap on the tab's own views (their taps are debounced until the next frame). */
    private void click(int id) throws Exception {
        tab.findViewById(id).performClick();
        settle();
    }

    /** Runs the next frames (layout, the debounce's reset). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the popup's row that reads exactly this. */
    private static void pick(String text) {
        ArrayList<View> found = new ArrayList<>();
        popup().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** Turns a picker's wheel to this entry, as a swipe does. */
    private static void spin(int id, String entry) {
        NumberPicker np = popup().findViewById(id);
        int old = np.getValue();
        np.setValue(java.util.Arrays.asList(np.getDisplayedValues()).indexOf(entry));
        NumberPicker.OnValueChangeListener l = ((ShadowNumberPicker) Shadow.extract(np)).getOnValueChangeListener();
        if (l != null) {
            l.onValueChange(np, old, np.getValue());
        }
    }

    private void city(String province, String city) throws Exception {
        click(R.id.tvLocation);
        spin(R.id.npProvince, province);
        spin(R.id.npCity, city);
        popup().findViewById(R.id.tvOk).performClick();
    }

    private static Match race(String id) {
        return RHttp.serve(MatchService.class).race(id).blockingFirst().data;
    }

    @Test
    public void narrowsByTypeAndSorts() throws Exception {
        open();
        assertEquals("r3 r5 r1 r2 r6 r4", rows());
        click(R.id.tvSort);
        pick("按热度");
        assertEquals("按热度", text(tab, R.id.tvSort));
        assertEquals("r1 r3 r5 r2 r6 r4", rows());
        click(R.id.tvCategory);
        assertTrue(((ViewGroup) popup()).getChildCount() > AppConfig.getSetting().preset.race_type.size());
        pick("马拉松");
        assertEquals("马拉松", text(tab, R.id.tvCategory));
        assertEquals("r1 r3 r5", rows());
        click(R.id.tvSort);
        pick("按脑力值");
        assertEquals("r5 r1 r3", rows());
        click(R.id.tvCategory);
        pick("全部");
        assertEquals("全部", text(tab, R.id.tvCategory));
        assertEquals("r5 r1 r2 r3 r6 r4", rows());
        click(R.id.tvSort);
        pick("按时间");
        assertEquals("r4 r6 r2 r1 r5 r3", rows());
    }

    /** A hot city, a whole province ("不限"), cancel for no limit; a tap beside the picker keeps it. */
    @Test
    public void narrowsByCity() throws Exception {
        open();
        city("热门", "上海");
        assertEquals("上海", text(tab, R.id.tvLocation));
        assertEquals("r3", rows());
        city("北京", "不限");
        assertEquals("北京", text(tab, R.id.tvLocation));
        assertEquals("r6 r1", rows());
        city("广东", "不限");
        assertEquals("广东", text(tab, R.id.tvLocation));
        assertEquals("r5", rows());
        click(R.id.tvLocation);
        popup().performClick();
        assertEquals("r5", rows());
        click(R.id.tvLocation);
        popup().findViewById(R.id.tvCancel).performClick();
        assertEquals("全国", text(tab, R.id.tvLocation));
        assertEquals("r4 r6 r2 r1 r5 r3", rows());
    }

    /** A logged-in user starts in his city; favourites toggle on the server; quick apply; a race's page. */
    @Test
    public void userCityFavouritesApplyAndPage() throws Exception {
        login();
        open();
        assertEquals("北京", text(tab, R.id.tvLocation));
        assertEquals("r6 r1", rows());
        TextView fav1 = row("r1").findViewById(R.id.tvCollect);
        assertTrue(fav1.isSelected());
        assertEquals("2", fav1.getText().toString());
        fav1.performClick();
        TextView fav6 = row("r6").findViewById(R.id.tvCollect);
        fav6.performClick();
        assertEquals("1", fav1.getText().toString());
        assertFalse(fav1.isSelected());
        assertEquals("1", fav6.getText().toString());
        waitFor(() -> race("r6").fav_user.contains("u1") && !race("r1").fav_user.contains("u1"));
        click(R.id.tvCategory);
        pick("全部");
        assertEquals("1", text(row("r1"), R.id.tvCollect));
        assertEquals("1", text(row("r6"), R.id.tvCollect));

        Activity a = main.get();
        row("r6").findViewById(R.id.tvFastApply).performClick();
        Intent apply = shadowOf(a).getNextStartedActivity();
        assertEquals(ApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("r6", apply.getStringExtra("raceId"));
        assertTrue(((Map) apply.getSerializableExtra("apply")).containsKey("group"));
        row("r1").performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("r1", page.getStringExtra("matchId"));
    }

    /** Quick apply only while a race is open; a favourite without login asks for it. */
    @Test
    public void quickApplyOnlyOpenAndFavouriteNeedsLogin() throws Exception {
        open();
        rows();
        for (String id : new String[]{"r1", "r2", "r6"}) {
            assertEquals(View.VISIBLE, row(id).findViewById(R.id.tvFastApply).getVisibility());
        }
        for (String id : new String[]{"r3", "r4", "r5"}) {
            assertEquals(View.GONE, row(id).findViewById(R.id.tvFastApply).getVisibility());
        }
        row("r2").findViewById(R.id.tvCollect).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", text(row("r2"), R.id.tvCollect));
        assertEquals(1, race("r2").fav_user.size());
    }

    /** A race favourited on its page while the tab is behind it shows there on return. */
    @Test
    public void favouriteOnRacePageReachesTab() throws Exception {
        login();
        open();
        // frames only as the clock moves: the race page's banner animates without end
        ShadowChoreographer.setPaused(true);
        click(R.id.tvLocation);
        popup().findViewById(R.id.tvCancel).performClick();
        rows();
        row("r2").performClick();
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        MatchDetailActivity d = Robolectric.buildActivity(MatchDetailActivity.class, page).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        TextView fav = root.getChildAt(root.getChildCount() - 1).findViewById(R.id.tvCollect);
        waitFor(() -> fav.getText().toString().equals("1"));
        ((View) fav.getParent()).performClick();
        waitFor(() -> race("r2").fav_user.contains("u1"));
        settle();
        main.resume();
        assertEquals("2", text(row("r2"), R.id.tvCollect));
        assertTrue(row("r2").findViewById(R.id.tvCollect).isSelected());
    }
}
