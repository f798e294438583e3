package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.Comment;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.RHttp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A race comment with its replies (from the race's page): likes and replies. */
@Config(qualifiers = "h2000dp")
public class AllCommentActivityTest extends ServerTest {
    private MatchDetailActivity page;
    private AllCommentActivity a;

    @Before
    public void framesAsTheClockMoves() {
        ShadowChoreographer.setPaused(true);
    }

    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** r3's page, then the reply count of its first comment (c1, which has one reply). */
    private void open() throws Exception {
        loadSettingAndRaces();
        page = Robolectric.buildActivity(MatchDetailActivity.class, new Intent().putExtra("matchId", "r3")).setup().get();
        waitFor(() -> ((RecyclerView) page.findViewById(R.id.rvComment)).getChildCount() == 2);
        reply().performClick();
        Parcel p = Parcel.obtain();
        shadowOf(page).getNextStartedActivity().writeToParcel(p, 0);
        p.setDataPosition(0);
        a = Robolectric.buildActivity(AllCommentActivity.class, Intent.CREATOR.createFromParcel(p)).setup().get();
        frames();
    }

    private TextView reply() {
        return ((RecyclerView) page.findViewById(R.id.rvComment)).getChildAt(1).findViewById(R.id.tvReply);
    }

    private String row(int i, int id) {
        View row = ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(i);
        TextView tv = row.findViewById(id);
        return tv.getText() + (tv.isSelected() ? "+" : "");
    }

    private void send(String text) {
        ((EditText) a.findViewById(R.id.etComment)).setText(text);
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, "发送", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static List<Comment> comments() {
        return RHttp.serve(MatchService.class).commentList("r3").blockingFirst().data;
    }

    @Test
    public void likesAndReplies() throws Exception {
        login();
        open();
        assertEquals("石榴跑者的评论", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("赛道平坦，补给充足，志愿者很热情！", row(0, R.id.tvComment));
        assertEquals("同感，明年还来。", row(1, R.id.tvComment));
        View first = ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.gsGrade).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tvReply).getVisibility());

        ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.tvPraise).performClick();
        frames();
        assertEquals("1+", row(1, R.id.tvPraise));
        waitFor(() -> comments().get(1).like_count == 1);

        send("谢谢支持");
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        frames();
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildCount());
        assertEquals("谢谢支持", row(1, R.id.tvComment));
        assertEquals("", ((EditText) a.findViewById(R.id.etComment)).getText().toString());
        Comment sent = comments().get(3);
        assertEquals("谢谢支持 c1", sent.content + " " + sent.reply_to);
        // the race's page behind shows the new reply in its count
        waitFor(() -> reply().getText().toString().equals("2"));
    }

    /** Without login it asks for it; an empty reply is not sent; a refused one is not added. */
    @Test
    public void loginEmptyReplyAndRefusal() throws Exception {
        open();
        send("好");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        login();
        send("");
        frames();
        assertNull(ShadowToast.getTextOfLatestToast());
        AppConfig.getLoginUser().token = "expired";
        send("好");
        waitFor(() -> "登录已失效, 请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        frames();
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildCount());
        assertEquals(3, comments().size());
    }
}
