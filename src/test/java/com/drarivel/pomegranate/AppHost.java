package com.drarivel.pomegranate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarivel.pomegranate.activity.MainActivity;
import com.drarivel.pomegranate.activity.WelcomeActivity;
import com.drarivel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host (README: mvn test -Dtest=AppHost): starts the server stand-in, launches the app
 * from its launcher, taps through the guide, and saves the main screen as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(18080);
        try {
            final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            ServerTest.waitFor(() -> welcome.findViewById(R.id.flContent).getVisibility() == View.VISIBLE);
            welcome.startClick(null);
            Intent next = shadowOf(welcome).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            final View root = main.getWindow().getDecorView();
            ServerTest.waitFor(() -> root.findViewById(R.id.recyclerView) != null);
            // Laid out at phone size, the rows that show load their content; then again to draw it.
            for (int pass = 0; pass < 2; pass++) {
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
                for (int i = 0; i < 100; i++) {
                    ServerTest.waitFor(() -> true);
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
