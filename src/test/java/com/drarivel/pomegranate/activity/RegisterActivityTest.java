package com.drarivel.pomegranate.activity;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.fragment.Register1Fragment;
import com.drarivel.pomegranate.fragment.Register2Fragment;
import com.drarivel.pomegranate.fragment.RegisterFragment;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static com.drarivel.pomegranate.activity.LoginActivityTest.click;
import static com.drarivel.pomegranate.activity.LoginActivityTest.next;
import static com.drarivel.pomegranate.activity.LoginActivityTest.type;
import static com.drarivel.pomegranate.activity.LoginActivityTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 注册: phone, captcha and password, then the profile (Register1Fragment) and sports (Register2Fragment). */
public class RegisterActivityTest extends ServerTest {
    private static final String NEW_PHONE = "13800138010";

    private RegisterActivity open() {
        loadSettingAndRaces();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnRegister);
        return next(login, RegisterActivity.class);
    }

    private static Object step(RegisterActivity r) {
        return r.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static String title(RegisterActivity r) {
        return ((TextView) r.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void registersThenSavesProfileAndSports() throws Exception {
        RegisterActivity r = open();
        assertEquals("注册", title(r));
        type(r, R.id.etPhone, NEW_PHONE);
        click(r, R.id.tvCaptcha);
        waitToast("验证码发送成功");
        type(r, R.id.etCaptcha, server.captcha(NEW_PHONE));
        type(r, R.id.etPassword, "abc123");
        click(r, R.id.cbAgree);
        click(r, R.id.btnNext);
        waitFor(() -> step(r) instanceof Register1Fragment);
        assertEquals("基本资料", title(r));

        click(r, R.id.sGender);
        assertTrue(r.findViewById(R.id.tvMan).isSelected());
        click(r, R.id.tvAge);
        AlertDialog age = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) find(age.getWindow().getDecorView(), NumberPicker.class)).setValue(30);
        age.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(r, R.id.tvCity);
        PopupWindow city = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) city.getContentView().findViewById(R.id.npCity)).setValue(4);
        city.getContentView().findViewById(R.id.tvOk).performClick();
        assertEquals("杭州", ((TextView) r.findViewById(R.id.tvCity)).getText().toString());
        click(r, R.id.btnNext);
        waitFor(() -> step(r) instanceof Register2Fragment);
        assertEquals("运动爱好", title(r));

        ArrayList<View> swim = new ArrayList<>();
        r.getWindow().getDecorView().findViewsWithText(swim, "游泳", View.FIND_VIEWS_WITH_TEXT);
        ((View) swim.get(0).getParent()).performClick();
        click(r, R.id.btnEnter);
        waitFor(r::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        User u = RHttp.serve(UserService.class).userInfo(AppConfig.getLoginUser().token).blockingFirst().data;
        assertEquals(NEW_PHONE, u.phone);
        assertEquals("男", u.gender);
        assertEquals(30, u.age);
        assertEquals(170, u.height);
        assertEquals("杭州", u.city);
        assertEquals(Arrays.asList("游泳"), u.sports);
    }

    /** The checks in their order, each with its toast and nothing registered; the captcha's countdown. */
    @Test
    public void checksInOrderAndCaptchaCountdown() throws Exception {
        RegisterActivity r = open();
        type(r, R.id.etPhone, "1380013");
        click(r, R.id.tvCaptcha);
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        click(r, R.id.btnNext);
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        type(r, R.id.etPhone, NEW_PHONE);
        click(r, R.id.btnNext);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        TextView tvCaptcha = r.findViewById(R.id.tvCaptcha);
        click(r, R.id.tvCaptcha);
        waitToast("验证码发送成功");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(tvCaptcha.getText().toString().matches("验证码\\(3[01]\\)"));
        assertFalse(tvCaptcha.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("验证码", tvCaptcha.getText().toString());
        assertTrue(tvCaptcha.isEnabled());

        click(r, R.id.btnNext);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(r, R.id.etCaptcha, "000000".equals(server.captcha(NEW_PHONE)) ? "111111" : "000000");
        click(r, R.id.btnNext);
        assertEquals("请同意使用协议", ShadowToast.getTextOfLatestToast());
        click(r, R.id.cbAgree);
        WebActivity agreement = next(r, WebActivity.class);
        assertEquals("使用协议", agreement.getIntent().getStringExtra("title"));
        click(r, R.id.btnNext);
        assertEquals("请设置密码", ShadowToast.getTextOfLatestToast());
        type(r, R.id.etPassword, "abc123");
        click(r, R.id.btnNext);
        waitToast("验证码错误");
        assertTrue(step(r) instanceof RegisterFragment);
    }

    static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
