package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.Article;
import com.drarivel.pomegranate.entity.Blog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The user's favourites: blogs, albums and articles by date, each opening its screen. */
@Config(qualifiers = "h2000dp")
public class CollectActivityTest extends ServerTest {

    @Test
    public void favouritesByDateOpenTheirScreens() throws Exception {
        login();
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> !list.isLayoutRequested() && list.getChildCount() == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.tvEmpty).getVisibility());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText()).append('|');
        }
        // an album has no date, so it comes first; then the article of 4 days ago, the blog of 3
        assertEquals("上海滨江半马 起点|北京城市马拉松赛道全解析|龙井村到五云山的越野试跑|", titles.toString());

        list.getChildAt(1).performClick();
        assertEquals("a1", ((Article) shadowOf(screen).getNextStartedActivity().getSerializableExtra("article")).id);
        list.getChildAt(2).performClick();
        assertEquals("b2", ((Blog) shadowOf(screen).getNextStartedActivity().getSerializableExtra("blog")).id);
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.flContent)).getChildAt(2).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals("/img/album_r3_3.png", ((List<String>) preview.getSerializableExtra("imgs")).get(2));
        assertEquals(2, preview.getIntExtra("index", -1));
    }
}
