/*
 * Opens the article list with no extras, then follows a row's category tap and a row's author tap
 * into filtered lists, and a row tap into the article screen. Each list is read only after it has
 * paged to its end, which the no-more-data footer shows. It is then reduced to the title plus the
 * adapter's article ids in order. The tall screen qualifier lets more rows be laid out at once for
 * the view holder lookups.
 */
package com.drarivel.pomegranate.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.Article;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Article lists: all, by category and by author (taps in the lists), paged by skip. */
@Config(qualifiers = "h2000dp")
public class ArticleListActivityTest extends UiTest {

    private static ArticleListActivity open(Intent it) {
        // setClass keeps the Intent's extras, so an Intent taken from a started activity can be
        // replayed against ArticleListActivity.
        return Robolectric.buildActivity(ArticleListActivity.class, it.setClass(App.context, ArticleListActivity.class))
                .setup().get();
    }

    /** Title and ids, once the list has paged to its end. */
    private static String shown(Activity a) throws Exception {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        ArrayList<View> end = new ArrayList<>();
        // findViewsWithText appends to end on each poll, so any match leaves it non-empty and ends
        // the wait.
        waitFor(() -> {
            list.findViewsWithText(end, "没有更多数据了", View.FIND_VIEWS_WITH_TEXT);
            return end.size() > 0;
        });
        // For the category 训练指南 with articles a2 and a3, this yields "训练指南 a2 a3".
        String s = texts(a, R.id.tvTitle);
        for (Object o : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            s += " " + ((Article) o).id;
        }
        return s;
    }

    private static View row(Activity a, int i) {
        // Throws NullPointerException when position i has no view holder, as when that row is not
        // laid out.
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void allThenCategoryAndAuthorTaps() throws Exception {
        ArticleListActivity all = open(new Intent());
        // The regex drops everything before the first space, which removes the all-articles title
        // and leaves only the ids.
        assertEquals(" a2 a1 a3 a4 a5 a6", shown(all).replaceAll("^[^ ]*", ""));
        click(row(all, 0).findViewById(R.id.tvCategory));
        ArticleListActivity category = open(shadowOf(all).getNextStartedActivity());
        assertEquals("训练指南 a2 a3", shown(category));
        click(row(category, 1).findViewById(R.id.tvAuthor));
        assertEquals("跑步学院 a2 a3", shown(open(shadowOf(category).getNextStartedActivity())));

        // Row 1 of the category list is a3, so the article screen opened from it shows that
        // article's title.
        click(row(category, 1));
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
        assertEquals("越野跑下坡技巧", texts(article, R.id.tvNewTitle));
    }
}
