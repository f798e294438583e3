/*
 * Checks the race tab of MainActivity. open loads settings and races, starts the activity, taps
 * the second tab and keeps the MainMatchFragment's view. rows maps each shown row back to a race
 * id by matching titles against AppConfig's races, and row, popup, pick and city build on it to
 * tap row views, open a bar's popup, pick an entry and turn the province and city wheels. The
 * first test narrows the list while logged out; the second logs in first.
 */
package com.drarivel.pomegranate.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.activity.MainActivity;
import com.drarivel.pomegranate.entity.Match;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNumberPicker;

import java.util.ArrayList;
import java.util.Arrays;

import static com.drarivel.pomegranate.activity.MatchDetailActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The race tab: narrowing by type, city and sort; favourites, quick apply, a race's page. */
@Config(qualifiers = "h2000dp")
public class MainMatchFragmentTest extends ServerTest {
    /**
     * The controller is kept so that the second test can pause and resume the activity.
     */
    private ActivityController<MainActivity> main;
    private View tab;

    private void open() {
        loadSettingAndRaces();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.llTab)).getChildAt(1).performClick();
        // Keeps the view of the MainMatchFragment among the fragments; other fragments leave tab
        // as it was.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            tab = f instanceof MainMatchFragment ? f.getView() : tab;
        }
    }

    /** The ids of the races shown, in order. */
    private String rows() {
        // frames() runs first so that taps and layout changes have taken effect before the rows
        // are read.
        frames();
        RecyclerView rv = tab.findViewById(R.id.recyclerView);
        String s = "";
        for (int i = 0; i < rv.getChildCount(); i++) {
            for (Match m : AppConfig.getMatchs()) {
                // Adds the id of every race whose title equals the row's shown title, so two races
                // sharing a title would both be listed for one row.
                s += m.getTitle().equals(shown(rv.getChildAt(i).findViewById(R.id.tvTitle))) ? m.id + " " : "";
            }
        }
        // Removes the space left after the last id.
        return s.trim();
    }

    private View row(String id, int view) {
        // rows lists the children in order, so an id's index there is its child index; an id that
        // is not shown gives -1, and getChildAt(-1) returns null.
        View row = ((RecyclerView) tab.findViewById(R.id.recyclerView)).getChildAt(Arrays.asList(rows().split(" ")).indexOf(id));
        // A view of 0 means the whole row.
        return view == 0 ? row : row.findViewById(view);
    }

    /** Taps a bar (taps count once a frame); gives the popup it opens. */
    private View popup(int id) {
        tab.findViewById(id).performClick();
        frames();
        // The content of the popup window most recently shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private void pick(int bar, String text) {
        ArrayList<View> found = new ArrayList<>();
        popup(bar).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches text that contains the given text, ignoring case; the first
        // match is tapped.
        found.get(0).performClick();
    }

    /** Turns the wheels (only the province wheel has a listener), then OK. */
    private void city(String province, String city) {
        View popup = popup(R.id.tvLocation);
        NumberPicker p = popup.findViewById(R.id.npProvince), c = popup.findViewById(R.id.npCity);
        // setValue does not call the change listener, so it is called by hand to refill the city
        // wheel for the chosen province.
        p.setValue(Arrays.asList(p.getDisplayedValues()).indexOf(province));
        ((ShadowNumberPicker) Shadow.extract(p)).getOnValueChangeListener().onValueChange(p, 0, p.getValue());
        // The city is looked up after the province change, because the city wheel's values depend
        // on the province.
        c.setValue(Arrays.asList(c.getDisplayedValues()).indexOf(city));
        popup.findViewById(R.id.tvOk).performClick();
    }

    /** Types, sorts and cities (a hot city, a whole province, cancel); quick apply; login for a favourite. */
    @Test
    public void narrowing() throws Exception {
        open();
        // The default order; after it, the quick-apply button shows only for r1, r2 and r6.
        assertEquals("r3 r5 r1 r2 r6 r4", rows());
        for (String id : rows().split(" ")) {
            assertEquals(id.matches("r[126]") ? View.VISIBLE : View.GONE, row(id, R.id.tvFastApply).getVisibility());
        }
        pick(R.id.tvSort, "按热度");
        assertEquals("r1 r3 r5 r2 r6 r4", rows());
        pick(R.id.tvCategory, "马拉松");
        assertEquals("马拉松 按热度", shown(tab.findViewById(R.id.tvCategory)) + " " + shown(tab.findViewById(R.id.tvSort)));
        assertEquals("r1 r3 r5", rows());
        pick(R.id.tvSort, "按脑力值");
        assertEquals("r5 r1 r3", rows());
        // A city chosen from the hot list narrows the list to the races in that city.
        city("热门", "上海");
        assertEquals("上海 r3", shown(tab.findViewById(R.id.tvLocation)) + " " + rows());
        pick(R.id.tvCategory, "全部");
        // 不限 keeps the whole province.
        city("广东", "不限");
        popup(R.id.tvLocation).performClick();   // beside the wheels: no change
        assertEquals("广东 r5", shown(tab.findViewById(R.id.tvLocation)) + " " + rows());
        // After cancel the location reads 全国 and all six races return, here ordered by time.
        popup(R.id.tvLocation).findViewById(R.id.tvCancel).performClick();
        pick(R.id.tvSort, "按时间");
        assertEquals("全国 r4 r6 r2 r1 r5 r3", shown(tab.findViewById(R.id.tvLocation)) + " " + rows());

        // A logged-out tap on the favourite opens login, and the count and the server's favourites
        // stay unchanged.
        row("r2", R.id.tvCollect).performClick();
        assertEquals(".activity.LoginActivity", started(main.get()));
        assertEquals("1", shown(row("r2", R.id.tvCollect)));
        assertEquals(1, race("r2").fav_user.size());
    }

    /** The user's city first; favourites toggle on the server, also from a race's page. */
    @Test
    public void userCityFavouritesApplyAndPage() throws Exception {
        login();
        open();
        // Logged in, the tab starts on the user's city, Beijing.
        assertEquals("北京 r6 r1", shown(tab.findViewById(R.id.tvLocation)) + " " + rows());
        // A trailing + marks a count that includes the user: r1 reads 2+ before the tap, then 1,
        // while r6 becomes 1+.
        assertEquals("2+", shown(row("r1", R.id.tvCollect)));
        row("r1", R.id.tvCollect).performClick();
        row("r6", R.id.tvCollect).performClick();
        // The toggles are sent to the server, so the test waits until both show there.
        waitFor(() -> race("r6").fav_user.contains("u1") && !race("r1").fav_user.contains("u1"));
        pick(R.id.tvCategory, "全部");
        assertEquals("1 1+", shown(row("r1", R.id.tvCollect)) + " " + shown(row("r6", R.id.tvCollect)));

        row("r6", R.id.tvFastApply).performClick();
        // Quick apply starts the apply screen with the race id.
        assertEquals("r6", shadowOf(main.get()).getNextStartedActivity().getStringExtra("raceId"));
        // favourited on its page while the tab is behind, the race shows so on return
        row("r1", 0).performClick();
        Intent it = shadowOf(main.get()).getNextStartedActivity();
        // Paused, so the favourite is made while the tab is behind the race's page.
        main.pause();
        ((View) bar(page(it), R.id.tvCollect).getParent()).performClick();
        // The count updates while paused; resume comes only after the check.
        waitFor(() -> shown(row("r1", R.id.tvCollect)).equals("2+"));
        main.resume();
        assertTrue(race("r1").fav_user.contains("u1"));
    }
}
