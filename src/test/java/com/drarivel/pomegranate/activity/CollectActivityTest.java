/*
 * Checks the favourites screen for the logged-in user. It shows three entries, ordered by date
 * with the album first, and the empty text is hidden. Each entry opens its own target: the
 * article, the blog, or an image preview of the album at the tapped index. The tall screen
 * qualifier lets all three rows be laid out together.
 */
package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.Article;
import com.drarivel.pomegranate.entity.Blog;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The user's favourites: blogs, albums and articles by date, each opening its screen. */
@Config(qualifiers = "h2000dp")
public class CollectActivityTest extends UiTest {

    @Test
    public void favouritesByDateOpenTheirScreens() throws Exception {
        login();
        CollectActivity screen = start(CollectActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waits for layout to settle as well as for the child count, so getChildAt returns the
        // final rows.
        waitFor(() -> !list.isLayoutRequested() && list.getChildCount() == 3);
        String titles = "";
        for (int i = 0; i < 3; i++) {
            titles += text(list.getChildAt(i).findViewById(R.id.tvTitle)) + "|";
        }
        // by date; an album has none
        assertEquals("上海滨江半马 起点|北京城市马拉松赛道全解析|龙井村到五云山的越野试跑|", titles);
        assertEquals(ViewGroup.GONE, screen.findViewById(R.id.tvEmpty).getVisibility());

        // Row 1 is the article a1 and row 2 the blog b2; each is passed whole as a serializable
        // extra.
        click(list.getChildAt(1));
        assertEquals("a1", ((Article) shadowOf(screen).getNextStartedActivity().getSerializableExtra("article")).id);
        click(list.getChildAt(2));
        assertEquals("b2", ((Blog) shadowOf(screen).getNextStartedActivity().getSerializableExtra("blog")).id);
        // Tapping the third image of the album row opens the preview at index 2 of the album's
        // four images.
        click(((ViewGroup) list.getChildAt(0).findViewById(R.id.flContent)).getChildAt(2));
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, preview.getIntExtra("index", -1));
        assertEquals(4, ((List) preview.getSerializableExtra("imgs")).size());
    }
}
