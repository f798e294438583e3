package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.Comment;
import com.drarivel.pomegranate.event.CollectArticleEvent;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static java.util.stream.Collectors.joining;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article screen, opened by id as the home tab's pinned entry does. */
public class ArticleActivityTest extends ServerTest {
    private ArticleActivity a;
    private String posted = "";

    @Subscribe
    public void onEvent(CollectArticleEvent e) {
        posted += e.id;
    }

    private void open(String id) {
        a = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(App.context, ArticleActivity.class).putExtra("id", id)).setup().get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the bar entry (comment, favourite, share) around this count. */
    private String tap(int id) {
        ((View) a.findViewById(id).getParent()).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? "" : next.getComponent().getShortClassName();
    }

    private static String favs() {
        return String.valueOf(RHttp.serve(UserService.class).myFav(TOKEN).blockingFirst().data.article);
    }

    @Test
    public void readFavouriteShareAndComments() throws Exception {
        loadSettingAndRaces();
        login();
        open("a2");
        waitFor(() -> text(R.id.tvComment).equals("3"));
        assertEquals("跑步学院|训练指南|0|8", text(R.id.tvAuthor) + "|" + text(R.id.tvCategory) + "|"
                + text(R.id.tvCollect) + "|" + text(R.id.tvShare));
        assertTrue(shadowOf(a.webView).getLastLoadDataWithBaseURL().data.contains("赛前一周跑量减少"));

        EventBus.getDefault().register(this);
        tap(R.id.tvCollect);
        waitFor(() -> posted.equals("a2"));
        EventBus.getDefault().unregister(this);
        assertEquals("1", text(R.id.tvCollect));
        assertTrue(favs().contains("\"a2\""));
        tap(R.id.tvCollect);
        waitFor(() -> !favs().contains("\"a2\""));
        assertEquals("0", text(R.id.tvCollect));

        tap(R.id.tvShare); // the share stand-in starts the share, which is counted
        waitFor(() -> text(R.id.tvShare).equals("9"));
        assertEquals(9, RHttp.serve(InformationService.class).article("a2").blockingFirst().data.share_count);

        ((View) a.findViewById(R.id.tvComment).getParent()).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals("a2 false", it.getStringExtra("id") + " " + it.getBooleanExtra("isBlog", true));
        // top-level comments, newest first, each holding its replies
        List<Comment> cs = (List<Comment>) it.getSerializableExtra("comments");
        assertEquals("c8:1 c7:0", cs.stream().map(c -> c.id + ":" + c.replays.size()).collect(joining(" ")));
    }

    @Test
    public void loginNeededAndUnknownArticleRefused() throws Exception {
        loadSettingAndRaces();
        open("a1");
        waitFor(() -> text(R.id.tvCollect).equals("1"));
        assertEquals(".activity.LoginActivity", tap(R.id.tvCollect));
        assertEquals(".activity.LoginActivity", tap(R.id.tvShare));
        assertEquals("1 15", text(R.id.tvCollect) + " " + text(R.id.tvShare));

        open("a99");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("文章不存在: a99", ShadowToast.getTextOfLatestToast());
    }
}
