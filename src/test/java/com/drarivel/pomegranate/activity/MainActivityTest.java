package com.drarivel.pomegranate.activity;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.fragment.IconFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's three tabs. */
public class MainActivityTest extends ServerTest {

    /** Each tab: its title, whether it shows its selected icon, and its page's isShow. */
    private static String tabs(MainActivity main) {
        LinearLayout bar = main.findViewById(R.id.llTab);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) bar.getChildAt(i);
            IconFragment page = (IconFragment) main.getSupportFragmentManager().getFragments().get(i);
            int icon = shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId();
            s.append(tab.getText()).append(icon == page.getSelectIcon() ? "+" : icon == page.getIcon() ? "-" : "?")
                    .append(page.isShow).append(' ');
        }
        return s.toString();
    }

    @Test
    public void tabsSwitchAndTellWhichIsShown() throws Exception {
        loadSettingAndRaces();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        assertEquals("首页+true 赛事-false 我的-false ", tabs(main));
        ((LinearLayout) main.findViewById(R.id.llTab)).getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("首页-false 赛事-false 我的+true ", tabs(main));
        c.pause(); // another screen over the main one: no tab is on screen
        assertEquals("首页-false 赛事-false 我的+false ", tabs(main));
        c.resume();
        assertEquals("首页-false 赛事-false 我的+true ", tabs(main));
    }
}
