/*
 * Tests the race comment screen against the server. One test grades, writes and attaches two
 * images, removes one in the preview and checks the posted comment. Another fills all six image
 * slots and frees one. A third covers an empty comment, a gallery answer without a file, and a
 * token the server refuses. Screens are built straight from the race found in the loaded settings,
 * and gallery picks and preview results are fed back through Robolectric's result queue.
 */
package com.drarivel.pomegranate.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.Comment;
import com.drarivel.pomegranate.entity.Match;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static com.drarivel.pomegranate.activity.MatchDetailActivityTest.clickText;
import static com.drarivel.pomegranate.activity.MatchDetailActivityTest.comments;
import static com.drarivel.pomegranate.activity.MatchDetailActivityTest.parcelled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 评价赛事: grade, text and images (picked, previewed, partly taken back), sent to the server. */
public class CommentActivityTest extends ServerTest {
    /**
     * Gives each test a fresh folder, so the picked PNGs are real files that are removed after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Loads the races, then takes the race with this id; the loop does not stop at a match, so the
     * last matching race is used.
     */
    private CommentActivity open(String raceId) {
        loadSettingAndRaces();
        Match match = null;
        for (Match m : AppConfig.getMatchs()) {
            if (m.id.equals(raceId)) {
                match = m;
            }
        }
        Intent it = new Intent().putExtra("match", match);
        return Robolectric.buildActivity(CommentActivity.class, it).setup().get();
    }

    /** Taps "+ 添加图片" and answers the gallery with a small PNG made here. */
    private void pickImage(Activity a, String name) throws Exception {
        File png = tmp.newFile(name);
        // A 40 by 30 RGB image is written so that the file decodes as a real PNG.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        a.findViewById(R.id.tvAddImg).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The screen receives the file's Uri as if the gallery had returned it.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void commentsWithGradeAndImages() throws Exception {
        login();
        CommentActivity a = open("r3");
        assertEquals("第三届上海滨江半程马拉松", ((TextView) a.findViewById(R.id.tvMatchTitle)).getText().toString());
        ViewGroup stars = a.findViewById(R.id.gsGrade);
        // The posted comment later holds rate 8 for these four stars, twice the star count.
        stars.getChildAt(3).performClick();                 // 4 stars
        ((EditText) a.findViewById(R.id.etComment)).setText("补给充足, 路线很美");
        pickImage(a, "one.png");
        pickImage(a, "two.png");
        ViewGroup llImg = a.findViewById(R.id.llImg);
        assertEquals(3, llImg.getChildCount());             // two thumbnails and "+ 添加图片"

        // the first thumbnail opens the preview in delete mode; deleting it there takes it back
        llImg.getChildAt(0).performClick();
        Intent preview = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(preview.getBooleanExtra("delete", false));
        assertEquals(0, preview.getIntExtra("index", -1));
        // The preview is built from a parcelled copy, so its extras arrive as a started activity
        // would read them.
        PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, parcelled(preview)).setup().get();
        p.findViewById(R.id.ivDelete).performClick();
        p.finish();
        // The preview's own result code and its parcelled result Intent are handed back, and the
        // comment screen drops the deleted image from llImg.
        shadowOf(a).receiveResult(preview, shadowOf(p).getResultCode(), parcelled(shadowOf(p).getResultIntent()));
        assertEquals(2, llImg.getChildCount());

        int before = comments("r3").size();
        clickText(a, "发布");
        // Finishing marks the post as done; after that the toast and the server's comment list are
        // checked.
        waitFor(a::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        List<Comment> after = comments("r3");
        assertEquals(before + 1, after.size());
        // The new comment is taken to be the last one in the server's list.
        Comment c = after.get(after.size() - 1);
        assertEquals("补给充足, 路线很美", c.content);
        assertEquals(8, c.rate);
        // Only one image is left after the deletion, and the server stores it under an /upload/
        // path.
        assertEquals(1, c.img.size());
        assertTrue(c.img.get(0).startsWith("/upload/"));
    }

    /** Six images at most; one taken back in the preview makes room again. */
    @Test
    public void sixImagesAtMost() throws Exception {
        login();
        CommentActivity a = open("r3");
        // Six picks fill every slot, and the add button hides itself once the sixth image is in.
        for (int i = 0; i < 6; i++) {
            pickImage(a, i + ".png");
        }
        assertEquals(View.GONE, a.findViewById(R.id.tvAddImg).getVisibility());
        ViewGroup llImg = a.findViewById(R.id.llImg);
        // Child 5 is the sixth thumbnail, so the preview indicator reads 6/6.
        llImg.getChildAt(5).performClick();
        Intent preview = shadowOf(a).getNextStartedActivityForResult().intent;
        PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, parcelled(preview)).setup().get();
        assertEquals("6/6", ((TextView) p.findViewById(R.id.tvIndicator)).getText().toString());
        p.findViewById(R.id.ivDelete).performClick();
        p.finish();
        // Here the result code is given as RESULT_OK instead of being read from the preview.
        shadowOf(a).receiveResult(preview, Activity.RESULT_OK, parcelled(shadowOf(p).getResultIntent()));
        // Five thumbnails plus the add button, visible again, make six children.
        assertEquals(6, llImg.getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvAddImg).getVisibility());
    }

    /** Mistakes the screen checks for, and a refusal from the server. */
    @Test
    public void emptyCommentBadPickAndRefusal() throws Exception {
        login();
        CommentActivity a = open("r1");
        int before = comments("r1").size();
        clickText(a, "发布");
        // Empty text is not posted: only a toast appears, and no progress dialog is ever created.
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // a gallery entry without a file behind it is not added
        a.findViewById(R.id.tvAddImg).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // A content Uri with no file behind it is refused with a toast.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        assertEquals("选择的文件无效", ShadowToast.getTextOfLatestToast());
        // llImg still holds only the add button.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.llImg)).getChildCount());

        // a login that the server no longer knows: its refusal is shown and the screen stays
        AppConfig.getLoginUser().token = "expired";
        ((EditText) a.findViewById(R.id.etComment)).setText("期待开跑");
        clickText(a, "发布");
        // Waits until the progress dialog shown during the post has been dismissed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("登录已失效, 请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The server's comment count is unchanged from before the attempt.
        assertEquals(before, comments("r1").size());
    }
}
