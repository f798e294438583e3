/*
 * Drives AllCommentActivity against the stub server. open loads settings and races without logging
 * in, opens r3's detail page and taps the reply count of its second comment row. It then builds
 * the activity from the parcelled Intent that tap started. send fills etComment, taps the button
 * labelled 发送 and lets frames run. Assertions read row texts through MatchDetailActivityTest's
 * helpers and the server's stored comments through comments("r3").
 */
package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.drarivel.pomegranate.activity.MatchDetailActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A race comment with its replies, opened from the race's page: likes and replies. */
@Config(qualifiers = "h2000dp")
public class AllCommentActivityTest extends ServerTest {
    private MatchDetailActivity page;
    private AllCommentActivity a;

    /** From r3's page, the reply count of c1 (one reply, c2). */
    private void open() throws Exception {
        loadSettingAndRaces();
        page = page(new Intent().putExtra("matchId", "r3"));
        replies().performClick();
        a = Robolectric.buildActivity(AllCommentActivity.class,
                parcelled(shadowOf(page).getNextStartedActivity())).setup().get();
    }

    private View replies() {
        // This reads the detail page's list, not this activity's, so the page's reply count can be
        // checked again after a reply is sent.
        return ((RecyclerView) page.findViewById(R.id.rvComment)).getChildAt(1).findViewById(R.id.tvReply);
    }

    /** The likes of each row. */
    private String rows() {
        return MatchDetailActivityTest.rows(a.findViewById(R.id.recyclerView), R.id.tvPraise);
    }

    private void send(String text) {
        ((EditText) a.findViewById(R.id.etComment)).setText(text);
        clickText(a, "发送");
        frames();
    }

    /** Likes and a reply; login asked for, an empty reply not sent, a refused one not added. */
    @Test
    public void likesAndReplies() throws Exception {
        open();
        assertEquals("晨跑者的评论", shown(a.findViewById(R.id.tvTitle)));
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        assertEquals("赛道平坦，补给充足，志愿者很热情！;同感，明年还来。;", MatchDetailActivityTest.rows(rv, R.id.tvComment));
        send("好");
        // With no login, sending opens LoginActivity instead of posting.
        assertEquals(".activity.LoginActivity", started(a));
        login();
        // Once logged in, an empty text is not sent, so no toast appears.
        send("");
        assertNull(ShadowToast.getTextOfLatestToast());

        rv.getChildAt(1).findViewById(R.id.tvPraise).performClick();
        // Each row's praise text ends with ';', so "2;1+;" is two rows, the second now marked as
        // liked.
        assertEquals("2;1+;", rows());
        send("谢谢支持");
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new reply becomes row 1, between the comment and the older reply, with 0 likes, so
        // the list grows from two rows to three.
        assertEquals("2;0;1+;", rows());
        assertEquals("谢谢支持", shown(rv.getChildAt(1).findViewById(R.id.tvComment)));
        assertEquals("", shown(a.findViewById(R.id.etComment)));
        // On the server, r3's comment at index 3 is the new reply addressed to c1, and the like is
        // stored on index 1.
        assertEquals("谢谢支持 c1", comments("r3").get(3).content + " " + comments("r3").get(3).reply_to);
        assertEquals(1, comments("r3").get(1).like_count);
        // The page's reply count goes from 1 to 2; waitFor is needed because it updates after the
        // server answers.
        waitFor(() -> shown(replies()).equals("2"));

        // The changed token makes the server refuse the reply, and the list keeps its three rows.
        AppConfig.getLoginUser().token = "expired";
        send("好");
        waitFor(() -> "登录已失效, 请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2;0;1+;", rows());
    }
}
