package com.drarivel.pomegranate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.fragment.Register1Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 登录: phone login, the way to registration, and sign-in through the share/sign-in stand-in. */
public class LoginActivityTest extends ServerTest {

    /** Clicks the view whose text is exactly this (buttons without id). */
    public static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** A click as a user makes it: ButterKnife takes the next click only after the looper ran. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(expected, it).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneLoginRefusesWrongPasswordAndKeepsThePhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnPhoneLogin).performClick();
        PhoneLoginActivity a = next(login, PhoneLoginActivity.class);
        type(a, R.id.etPhone, PHONE);
        type(a, R.id.etPassword, "654321");
        clickText(a, "登录");
        waitToast("密码错误");
        assertEquals("密码错误", ((EditText) a.findViewById(R.id.etPhone)).getError());
        assertNull(AppConfig.getLoginUser());

        type(a, R.id.etPassword, PASSWORD);
        clickText(a, "登录");
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("石榴跑者", AppConfig.getUser().nickname);

        PhoneLoginActivity again = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        assertEquals(PHONE, ((EditText) again.findViewById(R.id.etPhone)).getText().toString());
    }

    /** WeChat's test account is unknown: bound to a new phone on the register screen, then it signs in. */
    @Test
    public void unboundSignInIsBoundThenSignsIn() throws Exception {
        loadSettingAndRaces();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvWeixin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent it = shadowOf(login).peekNextStartedActivity();
        assertEquals("test-weixin-uid-0001", it.getStringExtra("uid"));
        assertEquals("1", it.getStringExtra("type"));
        assertEquals("微信测试用户", it.getStringExtra("name"));
        RegisterActivity r = next(login, RegisterActivity.class);
        assertEquals("绑定手机号", ((TextView) r.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.GONE, r.findViewById(R.id.etPassword).getVisibility());

        type(r, R.id.etPhone, "13800138009");
        click(r, R.id.tvCaptcha);
        waitToast("验证码发送成功");
        type(r, R.id.etCaptcha, server.captcha("13800138009"));
        click(r, R.id.cbAgree);
        click(r, R.id.btnNext);
        waitFor(() -> r.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof Register1Fragment);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.tvWeixin).performClick();
        waitFor(again::isFinishing);
        assertEquals("13800138009", AppConfig.getUser().phone);
        assertEquals("微信测试用户", AppConfig.getUser().nickname);
    }
}
