/*
 * Runs the app end to end under Robolectric against the stub server on port 18080. It builds the
 * welcome screen and waits for its content, then follows the Intent its start click fires into
 * MainActivity. It waits until the flow list shows titled rows, then draws the decor view into a
 * bitmap and writes it as a PNG. The server is stopped in finally, so it also stops when a wait
 * times out.
 */
package com.drarivel.pomegranate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarivel.pomegranate.activity.MainActivity;
import com.drarivel.pomegranate.activity.WelcomeActivity;
import com.drarivel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host (README: mvn test -Dtest=AppHost): starts the server stand-in, launches the app
 * from its launcher, taps through the guide, and saves the main screen as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's window: 1080 x 1920 px
public class AppHost {
    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(18080);
        try {
            final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // startClick is called only once flContent shows.
            ServerTest.waitFor(() -> welcome.findViewById(R.id.flContent).getVisibility() == View.VISIBLE);
            welcome.startClick(null);
            // Robolectric does not launch a started activity itself, so the Intent is read back
            // and used to build MainActivity.
            Intent next = shadowOf(welcome).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            final View root = main.getWindow().getDecorView();
            ServerTest.waitFor(() -> root.findViewById(R.id.recyclerView) != null);
            // The flow rows on screen answer late (their own requests): drawn once they show titles.
            final RecyclerView flow = root.findViewById(R.id.recyclerView);
            // False while any row has an empty tvTitle, and true only when at least one row has a
            // title and none is empty; rows without a tvTitle are skipped. Example: a titled row
            // plus a row without tvTitle gives titled 1, so true; any row titled "" gives false.
            ServerTest.waitFor(() -> {
                int titled = 0;
                for (int i = 0; i < flow.getChildCount(); i++) {
                    TextView title = flow.getChildAt(i).findViewById(R.id.tvTitle);
                    if (title != null && title.length() == 0) {
                        return false;
                    }
                    titled += title == null ? 0 : 1;
                }
                return titled > 0;
            });
            // waitFor idles the looper before it checks, so an always-true condition gives exactly
            // one more 10 ms pass before drawing.
            ServerTest.waitFor(() -> true);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the test's working directory; FileOutputStream
            // throws if the target directory does not exist.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
