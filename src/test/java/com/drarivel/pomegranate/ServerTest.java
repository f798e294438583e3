package com.drarivel.pomegranate;

import android.os.Looper;

import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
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
    public static final String TOKEN = "seed-token-u1";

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

    /** What WelcomeActivity loads at start: the settings and all races. */
    protected static void loadSettingAndRaces() {
        AppConfig.setSetting(RHttp.serve(UserService.class).setting().blockingFirst().data);
        Map<String, Object> all = new HashMap<>();
        all.put("all", true);
        AppConfig.setMatchs(RHttp.serve(MatchService.class).searchRace(all).blockingFirst().data);
    }

    /** Logs the seeded account in, as a stored token and its profile. */
    protected static User login() {
        User login = new User();
        login.token = TOKEN;
        login.userid = "u1";
        AppConfig.setLoginUser(login);
        AppConfig.setUser(RHttp.serve(UserService.class).userInfo(TOKEN).blockingFirst().data);
        return AppConfig.getUser();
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
