/*
 * Tests SearchMatchActivity's hot-keyword chips, its results and the search history it keeps.
 * start() builds a fresh activity and waits until the hot-keyword layout has children, so each
 * restart reads whatever history the previous instance stored. search() types text and fires the
 * keyboard's search action, and results() waits until the list shows exactly n rows. chips() reads
 * a flow layout as the shown texts of its children joined by spaces.
 */
package com.drarivel.pomegranate.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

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

import static com.drarivel.pomegranate.activity.MatchDetailActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Searching races: hot keywords, results, the history kept across restarts and cleared on request. */
@Config(qualifiers = "h2000dp")
public class SearchMatchActivityTest extends ServerTest {
    private SearchMatchActivity a;

    private void start() throws Exception {
        a = Robolectric.buildActivity(SearchMatchActivity.class).setup().get();
        // Hot keywords load asynchronously; waiting for the first chip means the screen is ready
        // before anything is asserted.
        waitFor(() -> chips(R.id.flHotKey).length() > 0);
    }

    private String chips(int flow) {
        ViewGroup g = a.findViewById(flow);
        String s = "";
        for (int i = 0; i < g.getChildCount(); i++) {
            s += shown(g.getChildAt(i)) + " ";
        }
        // trim drops the trailing space, and an empty layout gives "".
        return s.trim();
    }

    private void search(String text) {
        EditText et = a.findViewById(R.id.etSearch);
        et.setText(text);
        // Submits as the keyboard's search key would, without the menu item.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void results(int n) throws Exception {
        // rows() ends every title with ";", so splitting with limit -1 keeps the trailing empty
        // piece; "a;b;" gives three pieces and thus 2 rows, and an empty list gives one piece and
        // 0 rows.
        waitFor(() -> rows(a.findViewById(R.id.recyclerView), R.id.tvTitle).split(";", -1).length - 1 == n);
    }

    @Test
    public void hotKeywordsResultsAndHistory() throws Exception {
        start();
        assertEquals("马拉松 越野 北京 铁人三项 徒步 骑行", chips(R.id.flHotKey));
        ((ViewGroup) a.findViewById(R.id.flHotKey)).getChildAt(1).performClick();
        results(1);
        assertEquals("越野", shown(a.findViewById(R.id.etSearch)));
        search("马拉松");
        results(3);
        search("北京");
        results(2);
        assertEquals("第十届北京城市马拉松;香山公益徒步;", rows(a.findViewById(R.id.recyclerView), R.id.tvTitle));
        search("马拉松");

        // after a restart: latest first, each word once
        start();
        assertEquals("马拉松 北京", chips(R.id.flHistory));
        ((ViewGroup) a.findViewById(R.id.flHistory)).getChildAt(1).performClick();
        results(2);
        // The box takes the tapped word, while the history chips on this screen keep their order.
        assertEquals("北京 马拉松 北京", shown(a.findViewById(R.id.etSearch)) + " " + chips(R.id.flHistory));
    }

    /** Blank input searches nothing; thirty words at most; clearing asks first. */
    @Test
    public void blankInputThirtyWordsAndClearing() throws Exception {
        List<String> old = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            old.add("w" + i);
        }
        // Seeds thirty stored words before the screen reads them.
        PreferenceUtil.putObject("SEARCH_HISTORY", old);
        start();
        // A blank query comes first; the toast count below shows it produced nothing.
        search("   ");
        ((EditText) a.findViewById(R.id.etSearch)).setText(" 游泳 ");
        // The padded word is submitted through the toolbar's search item instead of the keyboard
        // action.
        shadowOf(a).clickMenuItem(R.id.action_search);
        waitFor(() -> "未找到相关数据".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one toast in all, so only the padded word was searched.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("", rows(a.findViewById(R.id.recyclerView), R.id.tvTitle));

        start();
        // After the restart the trimmed word leads and w29 is gone, so the history stays at thirty
        // words.
        assertTrue(chips(R.id.flHistory).matches("游泳 w0 w1 .* w28"));
        // Cancel comes first and must keep all thirty chips; confirming afterwards must empty the
        // layout.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            clickText(a, "清除历史");
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            d.getButton(button).performClick();
            // The chips are counted only once the dialog has closed.
            waitFor(() -> !d.isShowing());
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE ? 30 : 0,
                    ((ViewGroup) a.findViewById(R.id.flHistory)).getChildCount());
        }
        // A restart shows the clearing was stored, not only shown.
        start();
        assertEquals("", chips(R.id.flHistory));
    }
}
