package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.Blog;
import com.drarivel.pomegranate.net.InformationService;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的博客: the user's own blogs, each with favourite, share and open. */
public class BlogListActivityTest extends ServerTest {

    private BlogListActivity open() throws Exception {
        loadSettingAndRaces();
        login();
        BlogListActivity a = Robolectric.buildActivity(BlogListActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildCount() == 2);
        return a;
    }

    private static View row(BlogListActivity a, int row) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(row);
    }

    private static TextView cell(BlogListActivity a, int row, int id) {
        return row(a, row).findViewById(id);
    }

    private static boolean favourite(String blogId) {
        for (Blog b : RHttp.serve(UserService.class).myFav(TOKEN).blockingFirst().data.blog) {
            if (b.id.equals(blogId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsOwnBlogsToFavouriteShareAndOpen() throws Exception {
        BlogListActivity a = open();
        assertEquals("我的博客", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("雨天跑步小记", cell(a, 0, R.id.tvTitle).getText().toString());
        assertEquals("滨江半马PB记录", cell(a, 1, R.id.tvTitle).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.tvEmpty).getVisibility());

        TextView collect = cell(a, 1, R.id.tvCollect);
        assertEquals("1", collect.getText().toString());
        collect.performClick();
        assertEquals("2", collect.getText().toString());
        assertTrue(collect.isSelected());
        waitFor(() -> favourite("b1"));
        collect.performClick();
        assertEquals("1", collect.getText().toString());
        waitFor(() -> !favourite("b1"));

        TextView share = cell(a, 1, R.id.tvShare);
        assertEquals("6", share.getText().toString());
        share.performClick();
        waitFor(() -> "7".equals(share.getText().toString()));
        assertEquals(7, RHttp.serve(InformationService.class).blog("b1").blockingFirst().data.share_count);

        row(a, 1).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(BlogActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("b1", ((Blog) it.getSerializableExtra("blog")).id);
    }

    /** A blog opened from the list and favourited there: back in the list its row shows it. */
    @Test
    public void favouriteInOpenedBlogShowsInTheList() throws Exception {
        BlogListActivity a = open();
        row(a, 0).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        Parcel p = Parcel.obtain(); // the blog as the other screen gets it: a copy
        it.writeToParcel(p, 0);
        p.setDataPosition(0);
        BlogActivity blog = Robolectric.buildActivity(BlogActivity.class, Intent.CREATOR.createFromParcel(p)).setup().get();
        p.recycle();
        assertFalse(cell(a, 0, R.id.tvCollect).isSelected());
        ((View) blog.findViewById(R.id.tvCollect).getParent()).performClick();
        waitFor(() -> cell(a, 0, R.id.tvCollect).isSelected());
        assertEquals("1", cell(a, 0, R.id.tvCollect).getText().toString());
    }
}
