/*
 * Reaches the question screen as a user does: it opens a race page, taps its questions link, and
 * builds the started intent as a new activity. Row reading and started-screen helpers come from
 * MatchDetailActivityTest. The test checks the answered questions, filtering through the cancel
 * button and through the keyboard search action, and asking. Asking needs a login and is refused
 * for blank text.
 */
package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.drarivel.pomegranate.activity.MatchDetailActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A race's questions, opened from its page: answers, filtering by text, asking. */
@Config(qualifiers = "h2000dp")
public class QuestionActivityTest extends ServerTest {
    private QuestionActivity a;

    private void open(String raceId) throws Exception {
        loadSettingAndRaces();
        MatchDetailActivity page = page(new Intent().putExtra("matchId", raceId));
        page.findViewById(R.id.tvQuestion).performClick();
        a = Robolectric.buildActivity(QuestionActivity.class, parcelled(shadowOf(page).getNextStartedActivity())).setup().get();
    }

    private String rows() {
        // Each row is read as question|answer followed by a semicolon, joined in list order, which
        // is the form of q1 and q2 below.
        return MatchDetailActivityTest.rows(a.findViewById(R.id.recyclerView), R.id.tvQuestion, R.id.tvAnswer);
    }

    /** Taps count once a frame. */
    private String click(int id) {
        a.findViewById(id).performClick();
        return rows();
    }

    private void ask(String text) {
        ((EditText) a.findViewById(R.id.etQuestion)).setText(text);
        clickText(a, "提问");
    }

    /** Answers, filtering, asking (login needed); a blank question is not sent. */
    @Test
    public void answersFilterAndAsk() throws Exception {
        open("r1");
        String q1 = "可以代领参赛物资吗？|可以，请携带参赛者身份证复印件及授权书。;";
        String q2 = "半程组有年龄限制吗？|半程组要求年满16周岁。;";
        assertEquals(q1 + q2, rows());
        click(R.id.ivSearch);
        // Opening the search hides the screen title.
        assertEquals(View.GONE, a.findViewById(R.id.tvTitle).getVisibility());
        EditText et = a.findViewById(R.id.etSearch);
        et.setText("半程");
        // With text typed, the cancel button reads 搜索 and applies the filter when tapped.
        assertEquals("搜索", shown(a.findViewById(R.id.tvCancel)));
        assertEquals(q2, click(R.id.tvCancel));
        et.setText("代领");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(q1, rows());
        et.setText("");
        // With the text cleared, the same button cancels: all rows return and the search box is
        // hidden.
        assertEquals(q1 + q2, click(R.id.tvCancel));
        assertEquals(View.GONE, et.getVisibility());

        ask("");
        // A blank question starts nothing, not even the login screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        ask("终点有存包处吗？");
        // While logged out, asking opens the login screen instead of sending.
        assertEquals(".activity.LoginActivity", started(a));
        login();
        ask("终点有存包处吗？");
        waitFor(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's copy of r1 now has a third question.
        assertEquals(3, race("r1").question.size());
    }
}
