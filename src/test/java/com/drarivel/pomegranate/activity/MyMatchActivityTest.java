/*
 * Opens the my-races screen for a logged-in user and checks its two tabbed lists against the stub
 * server's seed. It then exercises a row's favourite, comment and grade actions. Rows are reached
 * by forcing a measure and layout on each fragment's RecyclerView, and favourites are confirmed by
 * reading the race back through MatchService. The second test clears the user after the rows are
 * bound, so both actions it checks must open the login screen and leave the server's favourites
 * untouched.
 */
package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.Apply;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.RHttp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的赛事: the followed races and the races applied for, with their row actions. */
public class MyMatchActivityTest extends ServerTest {

    /**
     * Callers log in first. This waits only for the applied-for list to fill, since it loads its
     * rows asynchronously.
     */
    private MyMatchActivity open() throws Exception {
        loadSettingAndRaces();
        MyMatchActivity a = Robolectric.buildActivity(MyMatchActivity.class, new Intent()).setup().get();
        waitFor(() -> list(a, 1).getAdapter().getItemCount() > 0);
        return a;
    }

    /** The list of tab 0 (followed) or 1 (applied for). */
    private static RecyclerView list(MyMatchActivity a, int tab) {
        // Fragments are indexed by tab position, which relies on the pager adding them in tab
        // order.
        Fragment f = a.getSupportFragmentManager().getFragments().get(tab);
        return f.getView().findViewById(R.id.recyclerView);
    }

    private static View row(MyMatchActivity a, int tab, int i) {
        RecyclerView rv = list(a, tab);
        // A fixed 1080 by 4000 measure and layout make holders exist for the rows. Without it,
        // findViewHolderForAdapterPosition can return null and reading itemView would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean favs(String raceId) {
        // The check reads the race from the server rather than from the screen, so it sees what
        // the toggle actually sent.
        return RHttp.serve(MatchService.class).race(raceId).blockingFirst().data.fav_user.contains("u1");
    }

    @Test
    public void followedAndAppliedRaces() throws Exception {
        login();
        MyMatchActivity a = open();
        ArrayList<View> tabs = new ArrayList<>();
        for (String t : new String[]{"已关注", "参赛足迹"}) {
            a.findViewById(R.id.sliding_tabs).findViewsWithText(tabs, t, View.FIND_VIEWS_WITH_TEXT);
        }
        // Each of the two tab labels is found exactly once in the sliding tab strip.
        assertEquals(2, tabs.size());

        // followed: the seed's favourites of u1, in race order
        assertEquals(2, list(a, 0).getAdapter().getItemCount());
        assertEquals("第三届上海滨江半程马拉松", text(row(a, 0, 0), R.id.tvTitle));
        assertEquals("第十届北京城市马拉松", text(row(a, 0, 1), R.id.tvTitle));

        // applied for: newest application first, with its number
        assertEquals(2, list(a, 1).getAdapter().getItemCount());
        View r = row(a, 1, 0);
        assertEquals("第十届北京城市马拉松", text(r, R.id.tvTitle));
        assertEquals("赛号: A0831", text(r, R.id.tvNum));
        assertEquals("赛号: H2046", text(row(a, 1, 1), R.id.tvNum));

        // favourite toggle: off, then on again
        TextView fav = r.findViewById(R.id.tvCollect);
        assertTrue(fav.isSelected());
        // The label drops from 2 to 1 right after the click, before the server is polled, so the
        // count is updated on screen first.
        assertEquals("2", fav.getText().toString());
        fav.performClick();
        assertEquals("1", fav.getText().toString());
        waitFor(() -> !favs("r1"));
        fav.performClick();
        assertTrue(fav.isSelected());
        waitFor(() -> favs("r1"));

        // comment and grade open their screens with the race and the application
        r.findViewById(R.id.tvComment).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next call sees only the
        // grade screen's start.
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("r1", ((Match) it.getSerializableExtra("match")).id);
        r.findViewById(R.id.tvGrade).performClick();
        it = shadowOf(a).getNextStartedActivity();
        assertEquals(MatchGradeActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("A0831", ((Apply) it.getSerializableExtra("apply")).num);
    }

    /** Logged out meanwhile: favourite and comment ask for a login and send nothing. */
    @Test
    public void loggedOutRowsAskForLogin() throws Exception {
        login();
        MyMatchActivity a = open();
        View r = row(a, 1, 0);
        // The user is cleared after the row was bound while logged in, so the login check has to
        // happen when the row is clicked.
        AppConfig.setUser(null);
        for (int id : new int[]{R.id.tvCollect, R.id.tvComment}) {
            r.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // The count is still 2 and the server still lists u1, so neither click sent anything.
        assertEquals("2", text(r, R.id.tvCollect));
        assertTrue(favs("r1"));
    }
}
