/*
 * Checks that the main screen's three tabs agree with the pages behind them. Tapping the third tab
 * moves the pager there, gives that tab the selected icon and sets its page's isShow, while the
 * others are cleared. Pausing the activity clears isShow of the shown page, and resuming sets it
 * again.
 */
package com.drarivel.pomegranate.activity;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.fragment.IconFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's three tabs. */
public class MainActivityTest extends UiTest {

    /** Each tab's title, "+" for its selected icon, and its page's isShow. */
    private static String tabs(MainActivity main) {
        // For each tab this appends its text, then "+" if the top drawable is the page's selected
        // icon or "-" if it is the plain icon, then the page's isShow; for example "首页+true ".
        String s = "";
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) ((LinearLayout) main.findViewById(R.id.llTab)).getChildAt(i);
            // Fragment i in the manager is taken to belong to tab i.
            IconFragment page = (IconFragment) main.getSupportFragmentManager().getFragments().get(i);
            // Index 1 of the compound drawables is the top one.
            int icon = shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId();
            s += tab.getText() + (icon == page.getSelectIcon() ? "+" : icon == page.getIcon() ? "-" : "")
                    + page.isShow + " ";
        }
        return s;
    }

    @Test
    public void tabsSwitchAndTellWhichIsShown() throws Exception {
        loadSettingAndRaces();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("首页+true 赛事-false 我的-false ", tabs(c.get()));
        click(((LinearLayout) c.get().findViewById(R.id.llTab)).getChildAt(2));
        assertEquals(2, ((ViewPager) c.get().findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("首页-false 赛事-false 我的+true ", tabs(c.get()));
        c.pause(); // covered by another screen
        assertEquals("首页-false 赛事-false 我的+false ", tabs(c.get()));
        c.resume();
        assertEquals("首页-false 赛事-false 我的+true ", tabs(c.get()));
    }
}
