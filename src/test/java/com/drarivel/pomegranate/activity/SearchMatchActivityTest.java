package com.drarivel.pomegranate.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching races: hot keywords, results, the history kept across restarts and cleared on request. */
@Config(qualifiers = "h2000dp")
public class SearchMatchActivityTest extends ServerTest {

    private static SearchMatchActivity start() throws Exception {
        SearchMatchActivity a = Robolectric.buildActivity(SearchMatchActivity.class).setup().get();
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.flHotKey)).getChildCount() > 0);
        return a;
    }

    /** The texts of a flow of chips or of the titles in the result list. */
    private static String texts(SearchMatchActivity a, int id) {
        ViewGroup g = a.findViewById(id);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            l.add(((TextView) (id == R.id.recyclerView ? v.findViewById(R.id.tvTitle) : v)).getText().toString());
        }
        return String.join(" ", l);
    }

    private static void search(SearchMatchActivity a, String text) {
        EditText et = a.findViewById(R.id.etSearch);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void results(SearchMatchActivity a, String titles) throws Exception {
        waitFor(() -> texts(a, R.id.recyclerView).equals(titles));
    }

    @Test
    public void hotKeywordsResultsAndHistory() throws Exception {
        SearchMatchActivity a = start();
        assertEquals("马拉松 越野 北京 铁人三项 徒步 骑行", texts(a, R.id.flHotKey));
        ((ViewGroup) a.findViewById(R.id.flHotKey)).getChildAt(1).performClick();
        results(a, "第五届西湖山地越野赛");
        assertEquals("越野", ((EditText) a.findViewById(R.id.etSearch)).getText().toString());

        search(a, "马拉松");
        results(a, "第三届上海滨江半程马拉松 首届广州珠江夜跑 第十届北京城市马拉松");
        search(a, "北京");
        results(a, "第十届北京城市马拉松 香山公益徒步");
        search(a, "马拉松");
        a.finish();

        // a new start shows the history, the latest first, each word once
        a = start();
        assertEquals("马拉松 北京", texts(a, R.id.flHistory));
        ((ViewGroup) a.findViewById(R.id.flHistory)).getChildAt(1).performClick();
        results(a, "第十届北京城市马拉松 香山公益徒步");
        assertEquals("马拉松 北京", texts(a, R.id.flHistory));
    }

    /** Blank input searches nothing; thirty words at most; clearing asks first. */
    @Test
    public void blankInputThirtyWordsAndClearing() throws Exception {
        List<String> old = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            old.add("词" + i);
        }
        PreferenceUtil.putObject("SEARCH_HISTORY", old);
        SearchMatchActivity a = start();
        search(a, "   ");
        ((EditText) a.findViewById(R.id.etSearch)).setText(" 游泳 ");
        shadowOf(a).clickMenuItem(R.id.action_search);
        waitFor(() -> "未找到相关数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildCount());

        a = start();
        String history = texts(a, R.id.flHistory);
        assertEquals(30, history.split(" ").length);
        assertTrue(history.startsWith("游泳 词0 词1 "));
        assertEquals("词28", history.substring(history.lastIndexOf(' ') + 1));

        clickText(a, "清除历史");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !d.isShowing());
        assertEquals(30, ((ViewGroup) a.findViewById(R.id.flHistory)).getChildCount());
        clickText(a, "清除历史");
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !sure.isShowing());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.flHistory)).getChildCount());
        a = start();
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.flHistory)).getChildCount());
    }

    private static void clickText(SearchMatchActivity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
