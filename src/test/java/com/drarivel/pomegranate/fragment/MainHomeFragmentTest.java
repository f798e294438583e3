/*
 * Checks the home tab of MainActivity in Robolectric. start builds the activity, takes the view
 * and RecyclerView of its first fragment, and waits until enough flow rows are bound and titled.
 * row maps a flow index to a list position past the header; title and next read a row's title and
 * the next intent the activity started. The tall h2000dp qualifier lets many rows be laid out
 * without scrolling, except in the one test that overrides it.
 */
package com.drarivel.pomegranate.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.activity.MainActivity;
import com.drarivel.pomegranate.entity.Article;
import com.drarivel.pomegranate.entity.Blog;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.RHttp;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static com.drarivel.pomegranate.activity.UiTest.text;
import static com.drarivel.pomegranate.activity.UiTest.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: banners, pinned entries, the flow and its taps, pull to refresh. */
@Config(qualifiers = "h2000dp")
public class MainHomeFragmentTest extends ServerTest {
    /**
     * Set by start, which every test calls first.
     */
    private MainActivity main;
    private View home;
    private RecyclerView list;

    private void start(int rows) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = main.getSupportFragmentManager().getFragments().get(0).getView();
        list = home.findViewById(R.id.recyclerView);
        // Waits for more than rows children, that is the header plus at least rows flow rows, and,
        // when rows is positive, for the last of them to have a title. For example, start(3) waits
        // until there are 4 or more children and title(2) is not empty; start(0) waits for any
        // child at all.
        waitFor(() -> list.getChildCount() > rows && (rows == 0 || title(rows - 1).length() > 0));
    }

    /** Flow row i (row 0 of the list is the header). */
    private View row(int i) {
        // Adding 1 skips the header at layout position 0, so row(0) is position 1; a row that is
        // not laid out has no holder, and the call then throws.
        return list.findViewHolderForLayoutPosition(i + 1).itemView;
    }

    private String title(int i) {
        return text(row(i).findViewById(R.id.tvTitle));
    }

    private Intent next() {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call gives
        // the next one and null once none are left.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void bannersPinnedEntriesAndFlow() throws Exception {
        loadSettingAndRaces();
        start(3);
        ViewPager banner = home.findViewById(R.id.viewPager);
        // titles from the race, article and blog pointed to
        for (String t : new String[]{"第十届北京城市马拉松", "北京城市马拉松赛道全解析", "龙井村到五云山的越野试跑", "运动装备季末特惠"}) {
            ArrayList<View> found = new ArrayList<>();
            // found grows with each try, and a match on any try ends the wait; each title is
            // waited for because the banner pages can fill in after the screen shows.
            waitFor(() -> {
                banner.findViewsWithText(found, t, View.FIND_VIEWS_WITH_TEXT);
                return found.size() > 0;
            });
        }
        int first = banner.getCurrentItem();
        // Checked as one step on from the page seen now, not as a fixed page number.
        waitFor(() -> banner.getCurrentItem() == first + 1); // advances by itself

        assertEquals("西湖山地越野赛报名进行中", text(home.findViewById(R.id.tvTop1)));
        home.findViewById(R.id.llTop1).performClick();
        // The first pinned entry opens a race by matchId, the second an article by id.
        assertEquals("r2", next().getStringExtra("matchId"));
        home.findViewById(R.id.llTop2).performClick();
        assertEquals("a2", next().getStringExtra("id"));

        // the flow, newest first
        assertEquals("参赛物资领取安排公布|雨天跑步小记", title(0) + "|" + title(1));
        // Row 0 is news opened as a web page with its title and HTML, row 1 a blog and row 2 an
        // article, the last two passed as serialized extras.
        row(0).performClick();
        Intent web = next();
        assertEquals(title(0), web.getStringExtra("title"));
        assertTrue(web.getStringExtra("html").contains("国家会议中心"));
        row(1).performClick();
        assertEquals("b4", ((Blog) next().getSerializableExtra("blog")).id);
        row(2).performClick();
        assertEquals("a2", ((Article) next().getSerializableExtra("article")).id);
    }

    @Test
    public void pullToRefreshShowsNewBlog() throws Exception {
        start(1);
        Map<String, String> blog = new HashMap<>();
        blog.put("title", "晨跑");
        blog.put("content", "<p>五公里</p>");
        // Written straight through the service with the test token, so only a refresh can bring
        // the new blog into the list.
        RHttp.serve(InformationService.class).writeBlog(TOKEN, blog).blockingFirst();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshLayout);
        // y runs from 100 to 800 in steps of 100: down at 100, six moves and up at 800, a drag of
        // 700 pixels that sets the layout refreshing.
        for (int y = 100; y <= 800; y += 100) { // down, moves, up
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 100 ? MotionEvent.ACTION_DOWN : y == 800 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertTrue(swipe.isRefreshing());
        // called when the spinner's animation ends, on a draw the host does not make
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so it must be made accessible before it can be read and called by
        // hand.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The new blog is the newest item, so it becomes flow row 0.
        waitFor(() -> "晨跑".equals(title(0)));
    }

    /** A spinner left on after a failed load would block the next pull. */
    @Test
    public void failedLoadStopsSpinner() throws Exception {
        // With the server stopped, every request of the tab fails.
        server.stop();
        start(0);
        waitFor(() -> "网络连接失败, 请检查网络后重试".equals(toast()));
        // The spinner is off after the failure toast.
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    /** A home answer without banners: the banner stays hidden, what came is shown. */
    @Test
    public void homeWithoutBanners() throws Exception {
        server.stop();
        // A bare server on loopback port 18080 takes over after the test server stops, and it
        // answers only /common/appHome.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
        bare.createContext("/common/appHome", ex -> {
            // errcode 0 with data holding only top1: there is no banner list, so the banner frame
            // stays gone while the pinned entry shows.
            byte[] body = "{\"errcode\":0,\"data\":{\"top1\":{\"title\":\"置顶\",\"type\":\"race\",\"id\":\"r1\"}}}"
                    .getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, not the character count, because
            // each Chinese character takes several bytes.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bare.start();
        try {
            start(0);
            waitFor(() -> home.findViewById(R.id.llTop1).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, home.findViewById(R.id.flBanner).getVisibility());
        } finally {
            // Stopped in finally, so the port is freed even when an assert fails.
            bare.stop(0);
        }
    }

    /** A row bound again before the answer for its earlier item came keeps its new item. */
    @Test
    @Config(qualifiers = "h470dp")
    public void lateAnswerDoesNotFillReboundRow() throws Exception {
        // The short h470dp screen shows only a few rows, so scrolling sends rows off screen to be
        // reused.
        start(1);
        // Six scrolls down by 300, then six back up: rows leave, are bound to other items and come
        // back while answers for their earlier items may still be pending.
        for (int i = 0; i < 12; i++) {
            list.scrollBy(0, i < 6 ? 300 : -300);
        }
        // Fifty waits on an always-true condition give late answers time to arrive before the
        // check.
        for (int i = 0; i < 50; i++) {
            waitFor(() -> true);
        }
        assertEquals("参赛物资领取安排公布", title(0)); // not the news of another row
    }
}
