package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image preview, opened with a list and an index as comment and album thumbnails do. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest extends ServerTest {
    private PreviewActivity p;

    private void open(int index, boolean delete, String... imgs) {
        p = Robolectric.buildActivity(PreviewActivity.class, new Intent(App.context, PreviewActivity.class)
                .putExtra("imgs", new ArrayList<>(Arrays.asList(imgs))).putExtra("index", index)
                .putExtra("delete", delete)).setup().get();
    }

    private String indicator() {
        return ((TextView) p.findViewById(R.id.tvIndicator)).getText().toString();
    }

    /** How far a colour is from the middle of an image. */
    private static int far(int c, Bitmap b) {
        int d = 0;
        for (int s = 0; s < 24; s += 8) {
            d += Math.abs((b.getPixel(b.getWidth() / 2, b.getHeight() / 2) >> s & 255) - (c >> s & 255));
        }
        return d;
    }

    private static Bitmap img(int i) throws Exception {
        return BitmapFactory.decodeStream(new URL("http://127.0.0.1:18080/img/album_r3_" + i + ".png").openStream());
    }

    @Test
    public void pagesSaveAndShare() throws Exception {
        open(1, false, "/img/album_r3_1.png", "/img/album_r3_2.png", "/img/album_r3_3.png");
        ViewPager pager = p.findViewById(R.id.viewPager);
        assertEquals("2/3", indicator());
        waitFor(() -> pager.getChildCount() == 3 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null
                && ((ImageView) pager.getChildAt(2)).getDrawable() != null);
        pager.setCurrentItem(2); // a swipe to the last image
        assertEquals("3/3", indicator());

        p.findViewById(R.id.tvSave).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "shiliutiyu").listFiles();
        Bitmap b = BitmapFactory.decodeFile(saved[0].getPath());
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        assertTrue(far(c, img(3)) < 30 && far(c, img(2)) > 30 && far(c, img(1)) > 30);

        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_share)); // the share stand-in: no client
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteReturnsTheRest() throws Exception {
        open(1, true, "/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg");
        assertEquals(View.GONE, p.findViewById(R.id.tvSave).getVisibility());
        p.findViewById(R.id.ivDelete).performClick();
        assertEquals("2/2", indicator());
        p.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); // the up arrow
        assertEquals("[/sdcard/a.jpg, /sdcard/c.jpg]", String.valueOf(shadowOf(p).getResultIntent().getSerializableExtra("imgs")));

        open(0, true, "/sdcard/a.jpg", "/sdcard/b.jpg");
        p.findViewById(R.id.ivDelete).performClick();
        p.findViewById(R.id.ivDelete).performClick();
        assertTrue(p.isFinishing());
        assertEquals("[]", String.valueOf(shadowOf(p).getResultIntent().getSerializableExtra("imgs")));
    }
}
