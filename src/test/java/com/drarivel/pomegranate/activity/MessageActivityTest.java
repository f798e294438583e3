package com.drarivel.pomegranate.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.adapter.MainFragmentPagerAdapter;
import com.drarivel.pomegranate.entity.Message;
import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 我的消息: recommended races, reminders from the user's applications, system messages. */
public class MessageActivityTest extends ServerTest {

    /** The texts of one page's rows (view id tvTitle or tvContent). */
    private static List<String> rows(MessageActivity a, int page, int id) throws Exception {
        ViewPager pager = a.findViewById(R.id.view_pager);
        View root = ((MainFragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        RecyclerView rv = root.findViewById(R.id.recyclerView);
        waitFor(() -> true);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static int unread() {
        int n = 0;
        for (Message m : RHttp.serve(UserService.class).userInfo(TOKEN).blockingFirst().data.message) {
            n += m.read ? 0 : 1;
        }
        return n;
    }

    private static void tab(MessageActivity a, int i) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(i).performClick();
    }

    @Test
    public void showsRacesRemindersAndMessagesAndMarksThemRead() throws Exception {
        loadSettingAndRaces();
        login();
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> rows(a, 1, R.id.tvTitle).size() == 2);
        List<String> reminders = rows(a, 1, R.id.tvContent);
        assertTrue(reminders.toString(), reminders.get(0).matches("亲, 您好, 你所报名的\"第十届北京城市马拉松\"还差(29|30)天开始"));
        assertEquals("[首届广州珠江夜跑, 第十届北京城市马拉松]", rows(a, 0, R.id.tvTitle).subList(0, 2).toString());
        assertEquals(2, unread());

        tab(a, 2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("[报名成功, 积分到账, 系统通知]", rows(a, 2, R.id.tvTitle).toString());
        waitFor(() -> unread() == 0);
    }

    /** A user without applications or messages sees the empty text on both tabs. */
    @Test
    public void emptyTabsShowTheEmptyText() throws Exception {
        loadSettingAndRaces();
        Map<String, String> body = new HashMap<>();
        body.put("phone", "13800138001");
        body.put("password", CommonUtil.getMD5(PASSWORD));
        User u2 = RHttp.serve(UserService.class).login(body).blockingFirst().data;
        AppConfig.setLoginUser(u2);
        AppConfig.setUser(u2);
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.view_pager);
        for (int i = 0; i < 50; i++) {
            waitFor(() -> true); // search_apply answers meanwhile
        }
        for (int page = 1; page <= 2; page++) {
            View root = ((MainFragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
            assertEquals(View.VISIBLE, root.findViewById(R.id.tvEmpty).getVisibility());
            assertEquals(0, ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        }
    }
}
