/*
 * Starts the image preview with a list of image paths, a starting index and a delete flag as
 * intent extras. It then checks the page indicator, saving, sharing and deleting. Server images
 * come from the stub server on port 18080. A saved file is compared byte for byte with the same
 * image decoded and recompressed here. Native graphics mode gives the decoded bitmaps real pixels.
 */
package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The image preview, opened as comment and album thumbnails open it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest extends UiTest {
    /**
     * Set by open; each test opens the preview once before using it.
     */
    private PreviewActivity p;

    private void open(int index, boolean delete, String... imgs) {
        p = Robolectric.buildActivity(PreviewActivity.class, new Intent(App.context, PreviewActivity.class)
                .putExtra("imgs", new ArrayList<>(Arrays.asList(imgs))).putExtra("index", index)
                .putExtra("delete", delete)).setup().get();
    }

    /** A server image as the app saves it. */
    private static byte[] saved(String img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encoding as JPEG at quality 100 means the bytes match only if the app saves with the
        // same format and quality.
        BitmapFactory.decodeStream(new URL("http://127.0.0.1:18080" + img).openStream())
                .compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void pagesSaveAndShare() throws Exception {
        open(1, false, "/img/album_r3_1.png", "/img/album_r3_2.png", "/img/album_r3_3.png");
        ViewPager pager = p.findViewById(R.id.viewPager);
        // The indicator is one-based, so index 1 of three shows as 2/3.
        assertEquals("2/3", texts(p, R.id.tvIndicator));
        for (int i = 0; i < 3; i++) {
            int page = i;
            // Waits until all three pages exist and each has its drawable, so the image is loaded
            // before it is saved.
            waitFor(() -> pager.getChildCount() == 3 && ((ImageView) pager.getChildAt(page)).getDrawable() != null);
        }
        pager.setCurrentItem(0); // swiped to the first
        assertEquals("1/3", texts(p, R.id.tvIndicator));

        p.findViewById(R.id.tvSave).performClick();
        // Saved images go to the shiliutiyu folder in external storage. files[0] is taken to be
        // the page just saved.
        File[] files = new File(Environment.getExternalStorageDirectory(), "shiliutiyu").listFiles();
        assertArrayEquals(saved("/img/album_r3_1.png"), Files.readAllBytes(files[0].toPath()));

        p.onOptionsItemSelected(new RoboMenuItem(R.id.action_share)); // the share stand-in: no client
        assertEquals("分享失败", toast());
    }

    @Test
    public void deleteReturnsTheRest() throws Exception {
        open(1, true, "/a.jpg", "/b.jpg", "/c.jpg"); // picked files
        // Removing page 2 of 3 leaves /c.jpg at the same index, hence 2/2.
        p.findViewById(R.id.ivDelete).performClick();
        assertEquals("2/2", texts(p, R.id.tvIndicator));
        p.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); // the up arrow
        // Going up hands back the remaining paths in their order as the result extra.
        assertEquals("[/a.jpg, /c.jpg]", shadowOf(p).getResultIntent().getSerializableExtra("imgs").toString());
    }
}
