/*
 * Drives the article screen for id a2 through reading, favouriting and sharing. Before login, the
 * favourite and share taps only start LoginActivity. After login, a favourite is checked three
 * ways (the posted CollectArticleEvent, the count on screen and the user's favourites on the
 * server) and then undone, and a share raises the count to 9 both on screen and on the server. An
 * unknown id ends in a toast. The test registers itself on the default EventBus only around the
 * first favourite tap, so posted gathers just that event's id.
 */
package com.drarivel.pomegranate.activity;

import android.content.Intent;

import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.event.CollectArticleEvent;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The article screen, opened by id as the home tab's pinned entry does. */
public class ArticleActivityTest extends UiTest {
    private ArticleActivity a;
    /**
     * Ids from each CollectArticleEvent received while registered, appended in order; it starts
     * empty, so a single event for a2 makes it exactly "a2".
     */
    private String posted = "";

    @Subscribe
    public void onEvent(CollectArticleEvent e) {
        posted += e.id;
    }

    private void open(String id) {
        a = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(App.context, ArticleActivity.class).putExtra("id", id)).setup().get();
    }

    private static String favs() {
        // The user's favourite article ids from the server, turned to text so that a quoted id can
        // be searched for; it blocks until the first response.
        return String.valueOf(RHttp.serve(UserService.class).myFav(TOKEN).blockingFirst().data.article);
    }

    @Test
    public void readFavouriteShareAndComments() throws Exception {
        loadSettingAndRaces();
        open("a2");
        // Waits for the comment count, which appears once the article has loaded, before the other
        // fields are read.
        waitFor(() -> texts(a, R.id.tvComment).equals("3"));
        assertEquals("跑步学院 训练指南 0 8", texts(a, R.id.tvAuthor, R.id.tvCategory, R.id.tvCollect, R.id.tvShare));
        assertTrue(shadowOf(a.webView).getLastLoadDataWithBaseURL().data.contains("跑量减少"));
        tap(a, "收藏");
        assertEquals("LoginActivity", started(a));
        tap(a, "分享");
        assertEquals("LoginActivity", started(a));

        login();
        EventBus.getDefault().register(this);
        tap(a, "收藏");
        waitFor(() -> posted.equals("a2"));
        EventBus.getDefault().unregister(this);
        assertEquals("1", texts(a, R.id.tvCollect));
        assertTrue(favs().contains("\"a2\""));
        // A second tap undoes the favourite; the server is polled until a2 is gone, and then the
        // count reads 0 again.
        tap(a, "收藏");
        waitFor(() -> !favs().contains("\"a2\""));
        assertEquals("0", texts(a, R.id.tvCollect));

        tap(a, "分享"); // the share stand-in starts the share, which is counted
        waitFor(() -> texts(a, R.id.tvShare).equals("9"));
        assertEquals(9, RHttp.serve(InformationService.class).article("a2").blockingFirst().data.share_count);

        // Reopening replaces a with a screen for an unknown id, which only shows a toast naming
        // that id.
        open("a99");
        waitToast("文章不存在: a99");
    }
}
