package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A race's page: its data, banner, albums, comments, and what can be done there. */
@Config(qualifiers = "h2000dp")
public class MatchDetailActivityTest extends ServerTest {
    private MatchDetailActivity d;

    @Before
    public void framesAsTheClockMoves() {
        // the banner animates as long as it is shown; frames then come only as the clock moves
        ShadowChoreographer.setPaused(true);
    }

    private void open(String id) throws Exception {
        loadSettingAndRaces();
        d = Robolectric.buildActivity(MatchDetailActivity.class, new Intent().putExtra("matchId", id)).setup().get();
        waitFor(() -> text(R.id.tvMatchTitle).length() > 0);
        waitFor(() -> text(R.id.tvCommentCount).contains("("));
        frames();
    }

    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View row(int list, int i) {
        return ((RecyclerView) d.findViewById(list)).getChildAt(i);
    }

    /** A view of the bar at the bottom (album rows have views of the same ids). */
    private TextView bar(int id) {
        ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(root.getChildCount() - 1).findViewById(id);
    }

    /** The stars of a grade as shown: full, half, empty. */
    private static String stars(ViewGroup grade) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grade.getChildCount(); i++) {
            int res = shadowOf(((ImageView) grade.getChildAt(i)).getDrawable()).getCreatedFromResId();
            sb.append(res == R.mipmap.ic_start ? "★" : res == R.mipmap.ic_start_half ? "½" : "☆");
        }
        return sb.toString();
    }

    private static Match race(String id) {
        return RHttp.serve(MatchService.class).race(id).blockingFirst().data;
    }

    private static List<Comment> comments(String id) {
        return RHttp.serve(MatchService.class).commentList(id).blockingFirst().data;
    }

    /** The image on top of the banner: the one on screen, named by its file. */
    private String banner(String... candidates) throws Exception {
        ViewGroup slide = (ViewGroup) ((ViewGroup) d.findViewById(R.id.flBanner)).getChildAt(0);
        ImageView top = (ImageView) slide.getChildAt(slide.getChildCount() - 1);
        waitFor(() -> top.getDrawable() != null);
        for (String name : candidates) {
            String uri = "http://127.0.0.1:18080/img/" + name + ".png";
            if (MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache())
                    .contains(((BitmapDrawable) top.getDrawable()).getBitmap())) {
                return name;
            }
        }
        return null;
    }

    private void clickText(String text) {
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private void intoNextSlide() {
        for (int i = 0; i < 105; i++) {
            frames();
        }
    }

    @Test
    public void showsRaceBannerAlbumsAndComments() throws Exception {
        open("r3");
        assertEquals("第三届上海滨江半程马拉松", text(R.id.tvTitle));
        assertEquals("第三届上海滨江半程马拉松", text(R.id.tvMatchTitle));
        assertTrue(text(R.id.tvRaceDate).matches("比赛时间: \\d{4}年\\d\\d月\\d\\d日"));
        assertTrue(text(R.id.tvApplyDate).matches("报名时间: [-\\d]{10} 10:00 ~ [-\\d]{10} 23:59"));
        assertEquals("上海市徐汇区滨江大道", text(R.id.tvAddress));
        assertEquals("★★★★☆", stars(d.findViewById(R.id.gsGrade)));
        assertTrue(shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains("赛道平坦，全程沿江。"));
        assertEquals(View.GONE, d.findViewById(R.id.tvApply).getVisibility());

        // posters first, then the other images, three at most, each once
        String[] all = {"album_r3_1", "album_r3_2", "album_r3_3", "album_r3_4", "album_r3_5", "album_r3_6", "album_r3_7"};
        assertEquals(3, ((ViewGroup) ((ViewGroup) d.findViewById(R.id.flBanner)).getChildAt(0)).getChildCount());
        assertEquals("album_r3_1", banner(all));
        intoNextSlide();
        assertEquals("album_r3_4", banner(all));
        intoNextSlide();
        assertEquals("album_r3_2", banner(all));

        assertEquals("上海滨江半马 起点", text(row(R.id.rvAlbum, 0), R.id.tvTitle));
        assertEquals("4图", text(row(R.id.rvAlbum, 0), R.id.tvImgNum));
        assertEquals("3图", text(row(R.id.rvAlbum, 1), R.id.tvImgNum));
        ((ViewGroup) row(R.id.rvAlbum, 1).findViewById(R.id.flContent)).getChildAt(0).performClick();
        Intent preview = shadowOf(d).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(7, ((List) preview.getSerializableExtra("imgs")).size());
        assertEquals(4, preview.getIntExtra("index", -1));

        // comments newest first, replies counted under their comment
        assertEquals("评论(2)", text(R.id.tvCommentCount));
        assertEquals("存包处排队有点久。", text(row(R.id.rvComment, 0), R.id.tvComment));
        assertEquals("赛道平坦，补给充足，志愿者很热情！", text(row(R.id.rvComment, 1), R.id.tvComment));
        assertEquals("0", text(row(R.id.rvComment, 0), R.id.tvReply));
        row(R.id.rvComment, 1).findViewById(R.id.tvReply).performClick();
        Intent all2 = shadowOf(d).getNextStartedActivity();
        assertEquals(AllCommentActivity.class.getName(), all2.getComponent().getClassName());
        assertEquals("石榴跑者的评论", all2.getStringExtra("title"));
        List<Comment> thread = (List<Comment>) all2.getSerializableExtra("comments");
        assertEquals("c1 c2", thread.get(0).id + " " + thread.get(1).id);
        assertEquals(2, thread.size());
    }

    /** Favourite, share, likes and album favourite reach the server; the page opens the next screens. */
    @Test
    public void loggedInActions() throws Exception {
        login();
        open("r1");
        assertTrue(bar(R.id.tvCollect).isSelected());
        ((View) bar(R.id.tvCollect).getParent()).performClick();
        assertEquals("1", bar(R.id.tvCollect).getText().toString());
        ((View) bar(R.id.tvShare).getParent()).performClick();
        waitFor(() -> bar(R.id.tvShare).getText().toString().equals("37"));
        row(R.id.rvComment, 0).findViewById(R.id.tvPraise).performClick();
        frames();
        TextView like = row(R.id.rvComment, 0).findViewById(R.id.tvPraise);
        assertEquals("1", like.getText().toString());
        assertTrue(like.isSelected());
        TextView albumFav = row(R.id.rvAlbum, 0).findViewById(R.id.tvCollect);
        albumFav.performClick();
        assertEquals("1", albumFav.getText().toString());
        waitFor(() -> !race("r1").fav_user.contains("u1") && race("r1").share_count == 37
                && comments("r1").get(0).like_count == 1 && race("r1").album.get(0).fav_user.contains("u1"));
        like.performClick();
        frames();
        assertEquals("0", text(row(R.id.rvComment, 0), R.id.tvPraise));
        waitFor(() -> comments("r1").get(0).like_count == 0);

        assertEquals("问答(2)", text(R.id.tvQuestion));
        d.findViewById(R.id.tvQuestion).performClick();
        Intent q = shadowOf(d).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), q.getComponent().getClassName());
        assertEquals("r1", q.getStringExtra("raceId"));
        assertEquals(2, ((List) q.getSerializableExtra("question")).size());
        d.findViewById(R.id.tvApply).performClick();
        Intent apply = shadowOf(d).getNextStartedActivity();
        assertEquals(ApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("r1", apply.getStringExtra("raceId"));
        clickText("写评论");
        Intent comment = shadowOf(d).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("r1", ((Match) comment.getSerializableExtra("match")).id);
    }

    /** Without login the actions ask for it and change nothing; a race not yet fixed; an unknown race. */
    @Test
    public void withoutLoginPendingAndUnknownRace() throws Exception {
        open("r4");
        assertEquals("报名时间: 尚未确定", text(R.id.tvApplyDate));
        assertEquals("race_r4", banner("race_r4"));
        assertEquals(0, ((RecyclerView) d.findViewById(R.id.rvAlbum)).getChildCount());
        assertEquals(View.GONE, d.findViewById(R.id.tvApply).getVisibility());
        for (View v : new View[]{(View) bar(R.id.tvCollect).getParent(),
                (View) bar(R.id.tvShare).getParent()}) {
            v.performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        }
        clickText("写评论");
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", bar(R.id.tvCollect).getText().toString());
        assertEquals("3", bar(R.id.tvShare).getText().toString());
        assertEquals(3, race("r4").share_count);

        d = Robolectric.buildActivity(MatchDetailActivity.class, new Intent().putExtra("matchId", "r9")).setup().get();
        waitFor(() -> "赛事不存在: r9".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(R.id.tvMatchTitle));
        ((View) bar(R.id.tvCollect).getParent()).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
    }
}
