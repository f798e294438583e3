package com.drarivel.pomegranate.activity;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.drarivel.pomegranate.activity.LoginActivityTest.click;
import static com.drarivel.pomegranate.activity.LoginActivityTest.clickText;
import static com.drarivel.pomegranate.activity.LoginActivityTest.next;
import static com.drarivel.pomegranate.activity.LoginActivityTest.type;
import static com.drarivel.pomegranate.activity.LoginActivityTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** 找回密码: a captcha to the phone, a new password, then login takes only the new one. */
public class FindPasswordActivityTest extends ServerTest {

    private FindPasswordActivity open(String phone) throws Exception {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        clickText(login, "忘记密码?");
        FindPasswordActivity a = next(login, FindPasswordActivity.class);
        type(a, R.id.etPhone, phone);
        click(a, R.id.tvCaptcha);
        waitToast("验证码发送成功");
        type(a, R.id.etCaptcha, server.captcha(phone));
        type(a, R.id.etPassword, "newpass");
        return a;
    }

    private static void login(String password) {
        PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        type(a, R.id.etPhone, PHONE);
        type(a, R.id.etPassword, password);
        clickText(a, "登录");
    }

    @Test
    public void resetsPasswordAndLoginTakesTheNewOne() throws Exception {
        FindPasswordActivity a = open(PHONE);
        click(a, R.id.cbAgree);
        click(a, R.id.btnNext);
        waitFor(a::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());

        login(PASSWORD);
        waitToast("密码错误");
        login("newpass");
        waitFor(() -> AppConfig.getUser() != null);
        assertEquals(PHONE, AppConfig.getUser().phone);
    }

    /** Without the agreement nothing is sent; an unregistered phone is refused by the server. */
    @Test
    public void needsAgreementAndARegisteredPhone() throws Exception {
        FindPasswordActivity a = open("13800138011");
        click(a, R.id.btnNext);
        assertEquals("请同意使用协议", ShadowToast.getTextOfLatestToast());
        click(a, R.id.cbAgree);
        click(a, R.id.btnNext);
        waitToast("该手机号码尚未注册");
        assertFalse(a.isFinishing());
        assertNull(AppConfig.getLoginUser());
    }
}
