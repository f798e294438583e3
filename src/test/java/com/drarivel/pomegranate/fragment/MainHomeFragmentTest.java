package com.drarivel.pomegranate.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.activity.MainActivity;
import com.drarivel.pomegranate.entity.Blog;
import com.drarivel.pomegranate.entity.NewsItem;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: banners, pinned entries, the flow, its taps and pull to refresh. */
@Config(qualifiers = "h2000dp")
public class MainHomeFragmentTest extends ServerTest {
    private MainActivity main;
    private View home;
    private RecyclerView list;

    private void start(int rows) throws Exception {
        loadSettingAndRaces();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = main.getSupportFragmentManager().getFragments().get(0).getView();
        list = home.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > rows && title(rows - 1).length() > 0);
    }

    /** Flow row i (the header is row 0 of the list). */
    private View row(int i) {
        return list.findViewHolderForLayoutPosition(i + 1).itemView;
    }

    private String title(int i) {
        return ((TextView) row(i).findViewById(R.id.tvTitle)).getText().toString();
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void bannersPinnedEntriesAndFlow() throws Exception {
        start(3);
        ViewPager banner = home.findViewById(R.id.viewPager);
        ArrayList<View> found = new ArrayList<>();
        // empty titles come from the race, article and blog the banners point to
        for (String t : new String[]{"第十届北京城市马拉松", "北京城市马拉松赛道全解析", "龙井村到五云山的越野试跑", "运动装备季末特惠"}) {
            banner.findViewsWithText(found, t, View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(4, found.size());
        int first = banner.getCurrentItem();
        waitFor(() -> banner.getCurrentItem() == first + 1); // advances by itself

        assertEquals("西湖山地越野赛报名进行中", ((TextView) home.findViewById(R.id.tvTop1)).getText().toString());
        home.findViewById(R.id.llTop1).performClick();
        assertEquals("r2", next().getStringExtra("matchId"));
        home.findViewById(R.id.llTop2).performClick();
        assertEquals("a2", next().getStringExtra("id"));

        // the flow, newest first: a race's news, a blog, an article
        assertEquals("参赛物资领取安排公布|雨天跑步小记|第一次跑半马，赛前一周该怎么练？", title(0) + "|" + title(1) + "|" + title(2));
        row(0).performClick();
        Intent web = next();
        assertEquals(title(0), web.getStringExtra("title"));
        assertTrue(web.getStringExtra("html").contains("国家会议中心"));
        row(1).performClick();
        assertEquals("b4", ((Blog) next().getSerializableExtra("blog")).id);
        row(2).performClick();
        assertTrue(next().getComponent().getClassName().endsWith(".ArticleActivity"));
    }

    /** A pull down the list; true when it starts the spinner (then its listener is called). */
    private boolean pull() throws Exception {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshLayout);
        if (swipe.isRefreshing())
            return false;
        long t = SystemClock.uptimeMillis();
        for (int y = 100; y <= 800; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 100 ? MotionEvent.ACTION_DOWN
                    : y == 800 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        if (!swipe.isRefreshing())
            return false;
        // called when the spinner's animation ends, on a draw the host does not make
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return true;
    }

    @Test
    public void pullToRefreshShowsNewBlog() throws Exception {
        start(1);
        Map<String, String> blog = new HashMap<>();
        blog.put("title", "晨跑");
        blog.put("content", "<p>五公里</p>");
        RHttp.serve(InformationService.class).writeBlog(TOKEN, blog).blockingFirst();
        assertTrue(pull());
        waitFor(() -> "晨跑".equals(title(0)));
    }

    /** A failed load shows its toast and stops the spinner, so a later pull can load again. */
    @Test
    public void failedLoadCanBePulledAgain() throws Exception {
        loadSettingAndRaces();
        server.stop();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = main.getSupportFragmentManager().getFragments().get(0).getView();
        list = home.findViewById(R.id.recyclerView);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络连接失败, 请检查网络后重试", ShadowToast.getTextOfLatestToast());
        server = StubServer.start(18080);
        assertTrue(pull());
        waitFor(() -> list.getChildCount() > 1 && title(0).length() > 0);
    }

    /** A row scrolled away and bound again before its item's answer came keeps its new item. */
    @Test
    @Config(qualifiers = "h470dp")
    public void lateAnswerDoesNotFillReboundRow() throws Exception {
        start(1);
        for (int i = 0; i < 12; i++) {
            list.scrollBy(0, i < 6 ? 300 : -300);
        }
        NewsItem first = (NewsItem) ((BaseQuickAdapter) list.getAdapter()).getItem(0);
        for (int i = 0; i < 50; i++) {
            waitFor(() -> true);
        }
        assertEquals(first.match.trend.get(first.trend_idx).get("title"), title(0));
    }
}
