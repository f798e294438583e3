/*
 * Fills in the publish-race form the way a user would, then publishes it to the stub server. The
 * form takes a spinner type, a title, an uploaded poster, an address, a city from a popup, start
 * and end dates, a tag, and a list of text and image detail blocks. Images are PNG files written
 * to a temporary folder and returned to the activity as a gallery result; each upload is awaited
 * through its dialog. The first test reads the new race back by title through MatchService and
 * checks its fields, including the detail HTML built from the blocks in their dragged order. The
 * second walks the validation toasts in the order the screen raises them and ends with the
 * server's race count unchanged.
 */
package com.drarivel.pomegranate.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 发布赛事: the draft filled in through the screen, sent with createRace, then in the race list. */
public class PublishMatchActivityTest extends ServerTest {
    /**
     * Holds the generated PNG files; JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Login comes before settings and races are loaded, and both come before the activity is
     * built.
     */
    private PublishMatchActivity open() {
        login();
        loadSettingAndRaces();
        return Robolectric.buildActivity(PublishMatchActivity.class, new Intent()).setup().get();
    }

    /** Taps the view, answers the gallery with the file and waits for its upload. */
    private void pick(Activity a, int viewId, File file) throws Exception {
        a.findViewById(viewId).performClick();
        // The pick intent is answered with a file URI, as a gallery result would carry it.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The latest dialog is taken as the upload's progress dialog. It closes whether the upload
        // succeeds or fails, so this wait also works when the server is down.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private File png(String name) throws Exception {
        File f = tmp.newFile(name);
        // A blank 40 by 30 RGB image is enough to upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private static void date(Activity a, int viewId, int year, int month, int day) {
        a.findViewById(viewId).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so (2031, 6, 1) is shown as 2031-07-01.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date listener update the label before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView blocks(Activity a) throws Exception {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Waits until layout has settled and every adapter item has a child, so each position has
        // a view holder.
        waitFor(() -> !rv.isLayoutRequested() && rv.getChildCount() == rv.getAdapter().getItemCount());
        return rv;
    }

    private static EditText text(Activity a, int i) throws Exception {
        return blocks(a).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.et);
    }

    /**
     * A long press on block from, then a move down onto block to, as a finger drags (kept away
     * from the list's top edge, where the drag's auto-scroll would never stop under Robolectric).
     */
    private static void drag(Activity a, int from, int to) throws Exception {
        RecyclerView rv = blocks(a);
        View v = rv.findViewHolderForAdapterPosition(from).itemView;
        View t = rv.findViewHolderForAdapterPosition(to).itemView;
        // The touch starts at the centre of the source block.
        float x = v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second passes the long-press timeout, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The finger stops five pixels past the target's centre so the dragged block crosses it
        // and the two swap.
        float endY = t.getTop() + t.getHeight() / 2f + 5;
        // Ten moves 50 ms apart take the finger down gradually, giving the drag a run of
        // successive positions to follow.
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + (endY - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, endY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void publishesRaceThatThenIsListed() throws Exception {
        PublishMatchActivity a = open();
        ((Spinner) a.findViewById(R.id.spType)).setSelection(2);
        ((EditText) a.findViewById(R.id.etTitle)).setText("滨海铁人三项挑战赛");
        pick(a, R.id.ivPoster, png("poster.png"));
        ((EditText) a.findViewById(R.id.etAddr)).setText("青岛市奥帆中心");
        a.findViewById(R.id.tvCity).performClick();
        // The city popup is confirmed with its default choice. The city is then read back from the
        // label rather than assumed.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tvOk).performClick();
        String city = ((TextView) a.findViewById(R.id.tvCity)).getText().toString();
        assertFalse(city.isEmpty());
        date(a, R.id.tvDateStart, 2031, 6, 1);
        date(a, R.id.tvDateEnd, 2031, 6, 2);
        // Only the start label is checked here; both dates come back later in the server's
        // formatted race date.
        assertEquals("2031-07-01", ((TextView) a.findViewById(R.id.tvDateStart)).getText().toString());
        ArrayList<View> tag = new ArrayList<>();
        a.findViewById(R.id.flTags).findViewsWithText(tag, "夜跑", View.FIND_VIEWS_WITH_TEXT);
        ((CheckBox) tag.get(0)).setChecked(true);

        // three text blocks and an image; the first text is dragged below the second
        a.findViewById(R.id.btnAddText).performClick();
        a.findViewById(R.id.btnAddText).performClick();
        text(a, 0).setText("第一段");
        text(a, 1).setText("第二段");
        // The image block lands at position 2, after the two texts, so the third text is at
        // position 3.
        pick(a, R.id.btnAddImg, png("detail.png"));
        a.findViewById(R.id.btnAddText).performClick();
        text(a, 3).setText("第三段");
        // Dragging block 0 onto block 1 swaps the first two texts, which the next assertion
        // confirms.
        drag(a, 0, 1);
        assertEquals("第二段", text(a, 0).getText().toString());

        a.findViewById(R.id.tvPublish).performClick();
        // The activity finishes only after the server has accepted the race.
        waitFor(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Polls the app's race list until the new race shows up.
        waitFor(() -> find("滨海铁人三项挑战赛") != null);
        Match m = RHttp.serve(MatchService.class).race(find("滨海铁人三项挑战赛").id).blockingFirst().data;
        assertEquals("铁人三项", m.race_type);
        assertEquals(city, m.city);
        assertEquals("青岛市奥帆中心", m.address);
        assertTrue(m.getBannerUrl().contains("/upload/"));
        assertEquals("2031年07月01日 ~ 02日", m.getRaceDate().toString());
        // The detail follows block order: each text becomes a paragraph, and the image becomes an
        // img tag with its uploaded path.
        assertTrue(m.detail, m.detail.matches("<p>第二段</p><p>第一段</p><img src=\"/upload/[^\"]+\"/><p>第三段</p>"));
    }

    /** Each missing or wrong piece stops the publishing with its toast; nothing is sent. */
    @Test
    public void mistakesAreRefused() throws Exception {
        PublishMatchActivity a = open();
        // The app's race count is taken before any attempt and compared at the end with the
        // server's count.
        int races = AppConfig.getMatchs().size();
        View publish = a.findViewById(R.id.tvPublish);
        // With nothing filled in, the title check fires first.
        publish.performClick();
        assertEquals("请输入赛事名称", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.etTitle)).setText("西山越野跑");
        // the server cannot be reached while the poster uploads
        server.stop();
        // The upload fails while the server is stopped, so the poster stays unset and publishing
        // asks for it next.
        pick(a, R.id.ivPoster, png("poster.png"));
        assertEquals(a.getString(R.string.connect_error), ShadowToast.getTextOfLatestToast());
        // Restarted on the same port and stored back in the field, so later uploads reach the new
        // instance.
        server = StubServer.start(18080);
        publish.performClick();
        assertEquals("请上传赛事海报", ShadowToast.getTextOfLatestToast());
        // The poster file written earlier is the only file in the temporary folder at this point.
        pick(a, R.id.ivPoster, tmp.getRoot().listFiles()[0]);
        ((EditText) a.findViewById(R.id.etAddr)).setText("北京西山");
        a.findViewById(R.id.tvCity).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvOk).performClick();
        date(a, R.id.tvDateStart, 2031, 9, 2);
        // An end date one day before the start trips the date order check.
        date(a, R.id.tvDateEnd, 2031, 9, 1);
        publish.performClick();
        assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
        date(a, R.id.tvDateEnd, 2031, 9, 2);
        // a text block left empty is no detail
        a.findViewById(R.id.btnAddText).performClick();
        // Text made only of spaces counts as an empty block.
        text(a, 0).setText("  ");
        publish.performClick();
        assertEquals("请填写赛事详情", ShadowToast.getTextOfLatestToast());
        // Every refusal leaves the screen open and adds no race on the server.
        assertFalse(a.isFinishing());
        assertEquals(races, RHttp.serve(MatchService.class).searchRace(new HashMap<>()).blockingFirst().data.size());
    }

    private static Match find(String title) {
        for (Match m : AppConfig.getMatchs()) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        return null;
    }
}
