/*
 * Tests a race's detail page and supplies static helpers that other tests also use, such as
 * parcelled, clickText, comments and the row readers. Pages are built with the choreographer
 * paused, so the banner animation advances only as frames moves the main looper clock on by 100
 * ms. One test reads r3's fields, grade stars, banner order and timing, albums and comments. One,
 * as a logged-in user, performs favourite, share, like and album favourite and checks the server.
 * One covers race r4 without login and then the unknown race r9.
 */
package com.drarivel.pomegranate.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.Comment;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.RHttp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A race's page: its data, banner, albums, comments, and what can be done there. */
@Config(qualifiers = "h2000dp")
public class MatchDetailActivityTest extends ServerTest {
    private MatchDetailActivity d;

    public static void frames() {
        // Advances the main looper by 100 ms, running whatever was posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static Match race(String id) {
        return RHttp.serve(MatchService.class).race(id).blockingFirst().data;
    }

    static List<Comment> comments(String raceId) {
        return RHttp.serve(MatchService.class).commentList(raceId).blockingFirst().data;
    }

    /** An Intent as another activity gets it: written to a parcel and read back. */
    static Intent parcelled(Intent it) {
        Parcel p = Parcel.obtain();
        it.writeToParcel(p, 0);
        p.setDataPosition(0);
        // Reading back from position 0 gives a separate Intent decoded from the parcel, as a
        // started activity would receive it.
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Clicks the view that shows this text (the toolbar's action has no id). */
    static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match; if no view shows the text, get(0) throws.
        found.get(0).performClick();
    }

    public static String started(Activity a) {
        // Takes the next started activity off the queue, so each call consumes one Intent.
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    /** "+" when marked (favourite, like). */
    public static String shown(View tv) {
        // A selected view showing 2, for example, reads "2+".
        return ((TextView) tv).getText() + (tv.isSelected() ? "+" : "");
    }

    /** The rows' texts ("|" between views, ";" after a row). */
    public static String rows(RecyclerView rv, int... ids) {
        frames();
        String s = "";
        for (int i = 0; i < rv.getChildCount(); i++) {
            for (int id : ids) {
                // The last id of each row is followed by ";" and the others by "|", so two ids
                // over two rows give "a|b;c|d;".
                s += shown(rv.getChildAt(i).findViewById(id)) + (id == ids[ids.length - 1] ? ";" : "|");
            }
        }
        return s;
    }

    public static MatchDetailActivity page(Intent it) throws Exception {
        // the banner animates while shown: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        // The Intent is parcelled first so that its extras arrive as they would in a real start.
        MatchDetailActivity d = Robolectric.buildActivity(MatchDetailActivity.class, parcelled(it)).setup().get();
        // The comment count gains its "(" only after the comments have loaded, which marks the
        // page's data as ready.
        waitFor(() -> shown(d.findViewById(R.id.tvCommentCount)).contains("("));
        frames();
        return d;
    }

    /** A view of the bottom bar (album rows have views of the same ids). */
    public static View bar(Activity d, int id) {
        // The bottom bar is taken as the last child of the layout root, because album rows reuse
        // the same ids.
        ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(root.getChildCount() - 1).findViewById(id);
    }

    private void open(String id) throws Exception {
        loadSettingAndRaces();
        d = page(new Intent().putExtra("matchId", id));
    }

    private String t(int id) {
        return shown(d.findViewById(id));
    }

    private View row(int list, int i, int id) {
        return ((RecyclerView) d.findViewById(list)).getChildAt(i).findViewById(id);
    }

    /** Whether the banner's top image (on screen) is this file. */
    private boolean onTop(String name) throws Exception {
        // The banner's first child holds the slides, and its last child is drawn on top.
        ViewGroup slide = (ViewGroup) ((ViewGroup) d.findViewById(R.id.flBanner)).getChildAt(0);
        ImageView top = (ImageView) slide.getChildAt(slide.getChildCount() - 1);
        waitFor(() -> top.getDrawable() != null);
        // Compares the drawn bitmap, by identity, with those that ImageLoader's memory cache holds
        // for this image's URL, at any cached size.
        return MemoryCacheUtils.findCachedBitmapsForImageUri("http://127.0.0.1:18080/img/" + name + ".png",
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) top.getDrawable()).getBitmap());
    }

    @Test
    public void showsRaceBannerAlbumsAndComments() throws Exception {
        open("r3");
        assertEquals("第三届上海滨江半程马拉松 上海市徐汇区滨江大道", t(R.id.tvMatchTitle) + " " + t(R.id.tvAddress));
        assertTrue(t(R.id.tvApplyDate).matches("报名时间: [-\\d]{10} 10:00 ~ [-\\d]{10} 23:59"));
        ViewGroup stars = d.findViewById(R.id.gsGrade);
        String grade = "";
        for (int i = 0; i < stars.getChildCount(); i++) {
            // Each ic_start star writes 2 and any other writes 0, so four filled stars out of five
            // give "22220".
            grade += shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.mipmap.ic_start ? 2 : 0;
        }
        assertEquals("22220", grade);
        assertTrue(shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("全程沿江"));
        assertEquals(View.GONE, d.findViewById(R.id.tvApply).getVisibility());

        // posters first, then other images, three at most, each once; each shows about 10 s
        assertEquals(3, ((ViewGroup) ((ViewGroup) d.findViewById(R.id.flBanner)).getChildAt(0)).getChildCount());
        // Each image must be on top in turn, and 105 frames of 100 ms, about 10.5 s, pass before
        // the next one is checked.
        for (String name : new String[]{"album_r3_1", "album_r3_4", "album_r3_2"}) {
            assertTrue(name, onTop(name));
            for (int i = 0; i < 105; i++) {
                frames();
            }
        }
        // back from another screen, the window's views are shown again: still one image each 10 s
        int[] moved = {0};
        ((ViewGroup) ((ViewGroup) d.findViewById(R.id.flBanner)).getChildAt(0))
                .setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    public void onChildViewAdded(View parent, View child) {
                        moved[0]++;
                    }

                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        d.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        d.getWindow().getDecorView().setVisibility(View.VISIBLE);
        // 250 frames are 25 s, so one image every 10 s adds exactly two slides.
        for (int i = 0; i < 250; i++) {
            frames();
        }
        assertEquals(2, moved[0]);

        // Album row 1 has three images, and tapping its first opens the preview at index 4 of all
        // seven, after row 0's four.
        assertEquals("4图;3图;", rows(d.findViewById(R.id.rvAlbum), R.id.tvImgNum));
        ((ViewGroup) row(R.id.rvAlbum, 1, R.id.flContent)).getChildAt(0).performClick();
        assertEquals(4, shadowOf(d).getNextStartedActivity().getIntExtra("index", -1));   // of all 7
        assertEquals("评论(2)", t(R.id.tvCommentCount));
        // Each comment row is read as its text and its reply count.
        assertEquals("存包处排队有点久。|0;赛道平坦，补给充足，志愿者很热情！|1;",
                rows(d.findViewById(R.id.rvComment), R.id.tvComment, R.id.tvReply));
    }

    @Test
    public void loggedInActions() throws Exception {
        login();
        open("r1");
        // This user starts with r1 favourited at a count of 2; the tap below takes the favourite
        // away, leaving 1.
        assertEquals("2+", shown(bar(d, R.id.tvCollect)));
        ((View) bar(d, R.id.tvCollect).getParent()).performClick();
        ((View) bar(d, R.id.tvShare).getParent()).performClick();
        row(R.id.rvComment, 0, R.id.tvPraise).performClick();
        row(R.id.rvAlbum, 0, R.id.tvCollect).performClick();
        // Waits for the share count to reach 37, then checks the other three taps on screen.
        waitFor(() -> shown(bar(d, R.id.tvShare)).equals("37"));
        assertEquals("1", shown(bar(d, R.id.tvCollect)));
        assertEquals("1+", shown(row(R.id.rvComment, 0, R.id.tvPraise)));
        assertEquals("1+", shown(row(R.id.rvAlbum, 0, R.id.tvCollect)));
        // Polls until the server shows all four changes: u1 gone from the race's fav_user,
        // share_count 37, a like on the first comment, and u1 in the first album's fav_user.
        waitFor(() -> !race("r1").fav_user.contains("u1") && race("r1").share_count == 37
                && comments("r1").get(0).like_count == 1 && race("r1").album.get(0).fav_user.contains("u1"));
        d.findViewById(R.id.tvApply).performClick();
        assertEquals("r1", shadowOf(d).getNextStartedActivity().getStringExtra("raceId"));
        // The write-comment action passes the whole Match, not only its id.
        clickText(d, "写评论");
        assertEquals("r1", ((Match) shadowOf(d).getNextStartedActivity().getSerializableExtra("match")).id);
    }

    /** Without login the actions ask for it; a race not yet fixed; an unknown race. */
    @Test
    public void withoutLoginPendingAndUnknownRace() throws Exception {
        open("r4");
        assertEquals("报名时间: 尚未确定", t(R.id.tvApplyDate));
        assertTrue(onTop("race_r4"));
        for (int id : new int[]{R.id.tvCollect, R.id.tvShare}) {
            ((View) bar(d, id).getParent()).performClick();
            // getShortClassName keeps the leading dot and the subpackage, giving
            // ".activity.LoginActivity".
            assertEquals(".activity.LoginActivity", started(d));
        }
        // The share attempt without login leaves r4's count on the server at 3.
        assertEquals(3, race("r4").share_count);

        // Built without page(), since r9 never gets a comment count to wait on.
        d = Robolectric.buildActivity(MatchDetailActivity.class, new Intent().putExtra("matchId", "r9")).setup().get();
        waitFor(() -> "赛事不存在: r9".equals(ShadowToast.getTextOfLatestToast()));
        ((View) bar(d, R.id.tvCollect).getParent()).performClick();
        // With no race loaded, the favourite tap starts nothing, not even LoginActivity.
        assertNull(shadowOf(d).getNextStartedActivity());
    }
}
