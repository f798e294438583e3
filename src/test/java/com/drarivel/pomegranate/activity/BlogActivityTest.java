/*
 * Exercises the blog screen in its two modes: given an id it loads the blog itself, and given a
 * Blog object in the Intent it uses that object. With a logged-in user, an unknown id leaves
 * favourite and share starting nothing. Blog b1 is favourited, shared and opened for comments, and
 * its page's image callback is invoked directly. The b2 case checks that a blog passed whole shows
 * its title and a selected favourite.
 */
package com.drarivel.pomegranate.activity;

import android.content.Intent;

import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The blog screen, opened by id (a banner) or with the blog (a row of the home feed). */
public class BlogActivityTest extends UiTest {
    private BlogActivity b;

    private void open(Intent it) {
        // setClass keeps the extras that each caller put on the Intent.
        b = Robolectric.buildActivity(BlogActivity.class, it.setClass(App.context, BlogActivity.class)).setup().get();
    }

    @Test
    public void favouriteShareCommentsAndImage() throws Exception {
        loadSettingAndRaces();
        login();
        open(new Intent().putExtra("id", "b9")); // no such blog: nothing to favourite or share
        tap(b, "收藏");
        tap(b, "分享");
        // Neither of the two taps above started an activity.
        assertNull(shadowOf(b).getNextStartedActivity());

        open(new Intent().putExtra("id", "b1"));
        waitFor(() -> texts(b, R.id.tvComment).equals("2"));
        assertEquals("滨江半马PB记录 晨跑者 1 6", texts(b, R.id.tvNewTitle, R.id.tvAuthor, R.id.tvCollect, R.id.tvShare));

        tap(b, "收藏");
        // Polls the server's favourite blogs for a quoted b1, which is how the id appears when the
        // list is turned to text.
        waitFor(() -> RHttp.serve(UserService.class).myFav(TOKEN).blockingFirst().data.blog.toString()
                .contains("\"b1\""));
        assertEquals("2", texts(b, R.id.tvCollect));
        tap(b, "分享");
        waitFor(() -> texts(b, R.id.tvShare).equals("7"));
        // The share count is checked on the server as well as on screen: 6 before the tap, 7 after
        // it.
        assertEquals(7, RHttp.serve(InformationService.class).blog("b1").blockingFirst().data.share_count);

        tap(b, "评论");
        Intent it = shadowOf(b).getNextStartedActivity();
        // b1's comment count reads 2, yet the list passed to the comment screen holds one entry,
        // which carries its reply.
        assertEquals("b1 true 1", it.getStringExtra("id") + " " + it.getBooleanExtra("isBlog", false) + " "
                + ((List) it.getSerializableExtra("comments")).size()); // one, with its reply

        // what the page's script calls on an image tap
        String img = "http://127.0.0.1:18080/img/blog_b1_2.png";
        ((BlogActivity.JavascriptInterface) shadowOf(b.webView).getJavascriptInterface("imagelistner")).openImage(img);
        // peekNextStartedActivity leaves the Intent queued, so started can still read the same
        // Intent on the next line.
        assertEquals(img, shadowOf(b).peekNextStartedActivity().getStringExtra("src"));
        assertEquals("PreviewActivity", started(b));

        // The blog b2 is fetched with blockingFirst so it can be passed as a whole object under
        // the blog extra.
        open(new Intent().putExtra("blog", RHttp.serve(InformationService.class).blog("b2").blockingFirst().data));
        assertEquals("龙井村到五云山的越野试跑", texts(b, R.id.tvNewTitle));
        assertTrue(b.findViewById(R.id.tvCollect).isSelected());
    }
}
