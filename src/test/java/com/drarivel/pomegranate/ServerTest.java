package com.drarivel.pomegranate;

import android.os.Looper;

import com.drarivel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the server stand-in: a fresh server (its seed data)
 * for every test, and the app's static state cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /** The seeded account (stubs/server/resources/stubserver/seed.json). */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(18080);
        AppConfig.setLoginUser(null);
        AppConfig.setUser(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Lets the main looper run, its clock moving on, until the condition holds (requests answer
     * on other threads).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
