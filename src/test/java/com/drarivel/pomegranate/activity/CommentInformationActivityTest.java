/*
 * Walks article a2's comments, starting from its article screen. Before login, sending and liking
 * start LoginActivity. After login, an empty send is ignored, and a new comment goes to the top
 * and raises the article's count to 4. A like toggles on and off, both on screen and on the
 * server, and a comment's reply view takes a reply. Each comment screen is built from the Intent
 * its source screen started, and rows are read only after the list has laid out its latest change.
 */
package com.drarivel.pomegranate.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.Comment;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.RHttp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An article's comments, opened from the article screen's comment count. */
public class CommentInformationActivityTest extends UiTest {

    private static CommentInformationActivity open(Activity from) {
        // Replays whatever the given screen started last, so it must follow the tap that opens a
        // comment list.
        return Robolectric.buildActivity(CommentInformationActivity.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
    }

    /** Row i's view, once the list has laid out its last change. */
    private static View cell(Activity a, int i, int id) throws Exception {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Polls until no layout is pending and the position has a view holder, since an inserted
        // row is not shown until layout has run.
        waitFor(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    private static void send(Activity a, String text) {
        type(a, R.id.etComment, text);
        // The send button is found by its text.
        click(view(a, "发送"));
    }

    private static List<Comment> server() {
        // All comments on a2 as the server lists them, replies included; the reply sent later is
        // the fifth, at index 4.
        return RHttp.serve(InformationService.class).listCommentArticle("a2").blockingFirst().data;
    }

    @Test
    public void commentLikeAndReply() throws Exception {
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(App.context, ArticleActivity.class).putExtra("id", "a2")).setup().get();
        waitFor(() -> texts(article, R.id.tvComment).equals("3"));
        tap(article, "评论");
        CommentInformationActivity list = open(article);
        // newest first, with reply counts
        assertEquals("赛前一天吃什么比较好？", text(cell(list, 0, R.id.tvComment)));
        assertEquals("1 0", text(cell(list, 0, R.id.tvReply)) + " " + text(cell(list, 1, R.id.tvReply)));
        send(list, "没登录");
        assertEquals("LoginActivity", started(list));
        click(cell(list, 0, R.id.tvPraise));
        assertEquals("LoginActivity", started(list));

        login();
        // Empty text is not sent; the count check below relies on this, since the article must
        // show 4, one more than 3.
        send(list, ""); // not sent
        send(list, "吃面");
        waitToast("评论成功");
        assertEquals("吃面", text(cell(list, 0, R.id.tvComment)));
        waitFor(() -> texts(article, R.id.tvComment).equals("4")); // only this one sent

        // Row 1's like goes to 1 on screen at once and on the server after polling, then back to 0
        // the same way.
        click(cell(list, 1, R.id.tvPraise));
        assertEquals("1", text(cell(list, 1, R.id.tvPraise)));
        waitFor(() -> server().get(1).like_count == 1);
        click(cell(list, 1, R.id.tvPraise));
        assertEquals("0", text(cell(list, 1, R.id.tvPraise)));
        waitFor(() -> server().get(1).like_count == 0);

        // Opening row 1's replies starts another CommentInformationActivity, titled after that
        // comment.
        click(cell(list, 1, R.id.tvReply));
        CommentInformationActivity thread = open(list);
        assertEquals("骑行小王的评论", texts(thread, R.id.tvTitle));
        send(thread, "谢谢");
        waitFor(() -> server().size() == 5);
        // The reply is the fifth comment on the server, with reply_to holding c8.
        assertEquals("c8", server().get(4).reply_to);
        assertEquals("谢谢", text(cell(thread, 1, R.id.tvComment)));
        // Row 1 was row 0 before the new comment and had 1 reply, so the still-open parent list
        // now shows 2.
        assertEquals("2", text(cell(list, 1, R.id.tvReply)));
    }
}
