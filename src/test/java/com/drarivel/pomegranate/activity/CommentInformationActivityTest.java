package com.drarivel.pomegranate.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.Comment;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.RHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** An article's comments, opened from the article screen's comment count. */
public class CommentInformationActivityTest extends ServerTest {
    private ArticleActivity article;

    private static CommentInformationActivity open(Intent it) {
        return Robolectric.buildActivity(CommentInformationActivity.class, it).setup().get();
    }

    private CommentInformationActivity fromArticle() throws Exception {
        article = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(App.context, ArticleActivity.class).putExtra("id", "a2")).setup().get();
        waitFor(() -> text(article.getWindow().getDecorView(), R.id.tvComment).equals("3"));
        ((View) article.findViewById(R.id.tvComment).getParent()).performClick();
        return open(shadowOf(article).getNextStartedActivity());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row i once laid out (the list lays out on the next frame after a change). */
    private static View row(Activity a, int i) throws Exception {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void send(Activity a, String text) {
        EditText et = a.findViewById(R.id.etComment);
        et.setText(text);
        ((ViewGroup) et.getParent()).getChildAt(1).performClick();
    }

    private static List<Comment> server() {
        return RHttp.serve(InformationService.class).listCommentArticle("a2").blockingFirst().data;
    }

    @Test
    public void commentLikeAndReply() throws Exception {
        login();
        CommentInformationActivity list = fromArticle();
        assertEquals("赛前一天吃什么比较好？1", text(row(list, 0), R.id.tvComment) + text(row(list, 0), R.id.tvReply));
        assertEquals("减量这一条太重要了。0", text(row(list, 1), R.id.tvComment) + text(row(list, 1), R.id.tvReply));

        send(list, ""); // not sent
        send(list, "吃面");
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("吃面", text(row(list, 0), R.id.tvComment));
        assertEquals(4, server().size());
        waitFor(() -> text(article.getWindow().getDecorView(), R.id.tvComment).equals("4"));

        row(list, 1).findViewById(R.id.tvPraise).performClick();
        assertEquals("1", text(row(list, 1), R.id.tvPraise));
        waitFor(() -> server().get(1).like_count == 1);
        row(list, 1).findViewById(R.id.tvPraise).performClick();
        assertEquals("0", text(row(list, 1), R.id.tvPraise));
        waitFor(() -> server().get(1).like_count == 0);

        row(list, 1).findViewById(R.id.tvReply).performClick();
        CommentInformationActivity thread = open(shadowOf(list).getNextStartedActivity());
        assertEquals("骑行小王的评论", text(thread.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("清淡好消化的面食就行。", text(row(thread, 1), R.id.tvComment));
        send(thread, "谢谢");
        waitFor(() -> server().size() == 5);
        assertEquals("c8", server().get(4).reply_to);
        assertEquals("谢谢", text(row(thread, 1), R.id.tvComment));
        assertEquals("2", text(row(list, 1), R.id.tvReply));
    }

    @Test
    public void sendingAndLikingNeedLogin() throws Exception {
        CommentInformationActivity list = fromArticle();
        send(list, "没登录");
        row(list, 0).findViewById(R.id.tvPraise).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, server().size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
