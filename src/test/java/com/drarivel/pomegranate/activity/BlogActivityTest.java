package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.Comment;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blog screen, opened by id (a banner) or with the blog (a row of the home feed). */
public class BlogActivityTest extends ServerTest {
    private BlogActivity b;

    private void open(Intent it) {
        b = Robolectric.buildActivity(BlogActivity.class, it.setClass(App.context, BlogActivity.class)).setup().get();
    }

    private String text(int id) {
        return ((TextView) b.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        ((View) b.findViewById(id).getParent()).performClick();
    }

    @Test
    public void favouriteShareCommentsAndImage() throws Exception {
        loadSettingAndRaces();
        login();
        open(new Intent().putExtra("id", "b1"));
        waitFor(() -> text(R.id.tvComment).equals("2"));
        assertEquals("滨江半马PB记录|石榴跑者|1|6", text(R.id.tvNewTitle) + "|" + text(R.id.tvAuthor) + "|"
                + text(R.id.tvCollect) + "|" + text(R.id.tvShare));

        tap(R.id.tvCollect);
        waitFor(() -> String.valueOf(RHttp.serve(UserService.class).myFav(TOKEN).blockingFirst().data.blog).contains("\"b1\""));
        assertEquals("2", text(R.id.tvCollect));
        tap(R.id.tvShare);
        waitFor(() -> text(R.id.tvShare).equals("7"));
        assertEquals(7, RHttp.serve(InformationService.class).blog("b1").blockingFirst().data.share_count);

        tap(R.id.tvComment);
        Intent it = shadowOf(b).getNextStartedActivity();
        assertEquals("b1 true", it.getStringExtra("id") + " " + it.getBooleanExtra("isBlog", false));
        List<Comment> cs = (List<Comment>) it.getSerializableExtra("comments");
        assertEquals("1 c5 c6", cs.size() + " " + cs.get(0).id + " " + cs.get(0).replays.get(0).id);

        // the page's script hands a tapped image to this interface
        String img = "http://127.0.0.1:18080/img/blog_b1_2.png";
        ((BlogActivity.JavascriptInterface) shadowOf(b.webView).getJavascriptInterface("imagelistner")).openImage(img);
        it = shadowOf(b).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName() + img, it.getComponent().getClassName() + it.getStringExtra("src"));

        open(new Intent().putExtra("blog", RHttp.serve(InformationService.class).blog("b2").blockingFirst().data));
        assertEquals("龙井村到五云山的越野试跑", text(R.id.tvNewTitle));
        assertTrue(b.findViewById(R.id.tvCollect).isSelected());
        assertTrue(shadowOf(b.webView).getLastLoadDataWithBaseURL().data.contains("试跑了西湖越野"));
    }
}
