/*
 * Tests 我的博客 for the logged-in user. Two own blogs are listed, and row 1 is favourited and shared,
 * with both the row and the server updated. A favourite given in the blog opened from row 0 then
 * shows up in that row of the list, which is still open. Afterwards eleven more blogs are written
 * through the server, and a freshly started list must show all thirteen.
 */
package com.drarivel.pomegranate.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** 我的博客: the user's own blogs, each with favourite, share and open. */
public class BlogListActivityTest extends UiTest {

    /**
     * row is a child index of the RecyclerView, so it counts only laid-out rows; an id of 0 asks
     * for the row's own view.
     */
    private static View row(BlogListActivity a, int row, int id) {
        View v = ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(row);
        return id == 0 ? v : v.findViewById(id);
    }

    private static int favourites() {
        // The number of blogs among the user's favourites on the server.
        return RHttp.serve(UserService.class).myFav(TOKEN).blockingFirst().data.blog.size();
    }

    /** Also: a favourite given in the opened blog shows in its row; more than ten blogs. */
    @Test
    public void listsOwnBlogsToFavouriteShareAndOpen() throws Exception {
        loadSettingAndRaces();
        login();
        BlogListActivity a = start(BlogListActivity.class);
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildCount() == 2);
        assertEquals("我的博客 雨天跑步小记 滨江半马PB记录", texts(a, R.id.tvTitle) + " "
                + text(row(a, 0, R.id.tvTitle)) + " " + text(row(a, 1, R.id.tvTitle)));
        View collect = row(a, 1, R.id.tvCollect);
        click(collect);
        // The row's count changes right after the click, before the server has answered; the wait
        // that follows checks the server side.
        assertEquals("2", text(collect));
        waitFor(() -> favourites() == 2);
        View share = row(a, 1, R.id.tvShare);
        click(share);
        waitFor(() -> "7".equals(text(share)));

        click(row(a, 0, 0));
        BlogActivity blog = next(a, BlogActivity.class);
        // The favourite tap goes to the parent of the count view, not to the count itself.
        click((View) blog.findViewById(R.id.tvCollect).getParent());
        // Row 0 of the list, which stays open behind the blog screen, becomes selected and shows 1
        // without being reopened.
        waitFor(() -> row(a, 0, R.id.tvCollect).isSelected());
        assertEquals("1", text(row(a, 0, R.id.tvCollect)));

        // more than a page of blogs: all of them are listed
        for (int i = 0; i < 11; i++) {
            Map<String, String> m = new HashMap<>();
            m.put("title", "训练日记" + i);
            m.put("content", "第" + i + "天");
            // Each write blocks until the server answers, so all eleven blogs exist before the
            // list is started.
            RHttp.serve(InformationService.class).writeBlog(TOKEN, m).blockingFirst();
        }
        RecyclerView all = start(BlogListActivity.class).findViewById(R.id.recyclerView);
        // Thirteen is the two earlier blogs plus the eleven written here.
        waitFor(() -> all.getAdapter().getItemCount() == 13);
    }
}
