/*
 * Walks a new phone number through registration, starting from the login screen. Each tap of next
 * is checked against the toast the screen shows, in the order it validates, and the captcha
 * button's countdown is timed on the main looper. The right code is read from the stub server,
 * after which the profile fragment and then the sports fragment take flContent. Finally the
 * server's user record is compared as one joined string. The main screen's user tab is then opened
 * to wait for its header background to become a bitmap.
 */
package com.drarivel.pomegranate.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.fragment.Register1Fragment;
import com.drarivel.pomegranate.fragment.Register2Fragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 注册: phone, captcha and password, then the profile (Register1Fragment) and sports (Register2Fragment). */
public class RegisterActivityTest extends UiTest {
    /**
     * A phone number used only for the new account; the stub server's captcha lookup is keyed by
     * it.
     */
    private static final String NEW = "13800138010";

    private static Object step(RegisterActivity r) {
        // The current step is whichever fragment sits in flContent.
        return r.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static void nextStep(RegisterActivity r, String toast) throws Exception {
        click(r, R.id.btnNext);
        waitToast(toast);
    }

    /** The checks in their order (nothing registered), the captcha countdown, then the steps. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels to blur
    public void checksThenRegistersAndSavesProfileAndSports() throws Exception {
        loadSettingAndRaces();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnRegister);
        RegisterActivity r = next(login, RegisterActivity.class);
        TextView tvCaptcha = r.findViewById(R.id.tvCaptcha);
        type(r, R.id.etPhone, "1380013");
        nextStep(r, "手机号码不正确");
        type(r, R.id.etPhone, NEW);
        nextStep(r, "请先获取验证码");
        click(tvCaptcha);
        waitToast("验证码发送成功");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After 30 seconds the label shows 30 or 31 seconds left, allowing for tick timing, so the
        // countdown runs about a minute.
        assertTrue(text(tvCaptcha).matches("验证码\\(3[01]\\)"));
        assertFalse(tvCaptcha.isEnabled());
        // Thirty-one more seconds run past the end of the countdown and re-enable the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(tvCaptcha.isEnabled());
        nextStep(r, "请输入验证码");
        type(r, R.id.etCaptcha, "0"); // never a code
        nextStep(r, "请同意使用协议");
        click(r, R.id.cbAgree); // also opens the agreement
        next(r, WebActivity.class);
        nextStep(r, "请设置密码");
        type(r, R.id.etPassword, "abc123");
        // Every field now passes the local checks, so only the server's rejection of the wrong
        // code remains.
        nextStep(r, "验证码错误");

        type(r, R.id.etCaptcha, server.captcha(NEW));
        nextStep(r, "注册成功");
        waitFor(() -> step(r) instanceof Register1Fragment);
        click(r, R.id.sGender);
        click(r, R.id.tvAge);
        custom(NumberPicker.class).setValue(30);
        ok();
        click(r, R.id.tvCity);
        // City choice 4 must yield 杭州, as the joined user string below expects.
        pickCity(4);
        click(r, R.id.btnNext);
        waitFor(() -> step(r) instanceof Register2Fragment);
        assertEquals("运动爱好", texts(r, R.id.tvTitle));

        tap(r, "游泳");
        click(r, R.id.btnEnter);
        waitFor(r::isFinishing);
        MainActivity main = next(r, MainActivity.class);
        User u = me(AppConfig.getLoginUser().token);
        // The joined string is the phone, 男 from the gender switch, age 30, height 170 left
        // unchanged, the city and the sports list.
        assertEquals(NEW + "男30170杭州[游泳]", u.phone + u.gender + u.age + u.height + u.city + u.sports);
        // no avatar yet: the user tab loads the default one and blurs it into the header
        click(view(main, "我的"));
        View tab = main.getSupportFragmentManager().getFragments().get(2).getView();
        waitFor(() -> tab.findViewById(R.id.llBack).getBackground() instanceof BitmapDrawable);
    }
}
