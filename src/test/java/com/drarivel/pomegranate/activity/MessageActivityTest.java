/*
 * Drives the message screen for a logged-in user and reads each page's list through the pager
 * adapter's fragments. It also fetches the unread count from the server with me(TOKEN) before and
 * after the system page is shown. Settings and races are loaded and the login made before the
 * activity starts. The final count is polled rather than read once, because the marking only
 * reaches the server some time after the tab is shown.
 */
package com.drarivel.pomegranate.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.adapter.MainFragmentPagerAdapter;
import com.drarivel.pomegranate.entity.Message;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 我的消息: recommended races, reminders from the user's applications, system messages. */
public class MessageActivityTest extends UiTest {

    /** The texts (tvTitle or tvContent) of a page's rows on screen. */
    private static List<String> rows(ViewPager pager, int page, int id) throws Exception {
        // The page's RecyclerView is found through the fragment the adapter holds for that index,
        // so that page's fragment must already have its view.
        RecyclerView rv = ((MainFragmentPagerAdapter) pager.getAdapter()).getItem(page).getView()
                .findViewById(R.id.recyclerView);
        waitFor(() -> true);
        List<String> texts = new ArrayList<>();
        // Only rows currently laid out as children are read, so rows scrolled out of view are
        // missing from the result.
        for (int i = 0; i < rv.getChildCount(); i++) texts.add(text(rv.getChildAt(i).findViewById(id)));
        return texts;
    }

    private static int unread() {
        int n = 0;
        // The messages come fresh from the server on each call, which lets waitFor poll this count
        // until it changes.
        for (Message m : me(TOKEN).message) n += m.read ? 0 : 1;
        return n;
    }

    /** Opening on the reminders tells the server nothing; the system tab marks the messages read. */
    @Test
    public void showsRacesRemindersAndMessagesAndMarksThemRead() throws Exception {
        loadSettingAndRaces();
        login();
        MessageActivity a = start(MessageActivity.class);
        ViewPager pager = a.findViewById(R.id.view_pager);
        // Index 1 is the reminders page; the test reads races from page 0 and system messages from
        // page 2.
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> rows(pager, 1, R.id.tvTitle).size() == 2);
        String reminder = rows(pager, 1, R.id.tvContent).get(0);
        // The day count may be 29 or 30, as the days left depend on the clock when the test runs.
        assertTrue(reminder, reminder.matches("亲, 您好, 你所报名的\"第十届北京城市马拉松\"还差(29|30)天开始"));
        assertEquals("首届广州珠江夜跑", rows(pager, 0, R.id.tvTitle).get(0));
        // The races and reminders pages have been shown, yet two messages are still unread on the
        // server.
        assertEquals(2, unread());

        tap(a, "系统消息");
        assertEquals("[报名成功, 积分到账, 系统通知]", rows(pager, 2, R.id.tvTitle).toString());
        // Polled, because marking the messages read happens after the system tab is shown.
        waitFor(() -> unread() == 0);
    }
}
