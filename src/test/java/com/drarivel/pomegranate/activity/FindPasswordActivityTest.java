/*
 * Resets the password from the phone login screen. A captcha is requested for PHONE and its value
 * is read back from the test server. The new password is accepted only after the agreement box is
 * ticked. Back on the login screen, which stays open, the old PASSWORD is refused and newpass logs
 * in.
 */
package com.drarivel.pomegranate.activity;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** 找回密码: a captcha to the phone, a new password, then login takes only the new one. */
public class FindPasswordActivityTest extends UiTest {

    /** Without the agreement nothing is sent. */
    @Test
    public void resetsPasswordAndLoginTakesTheNewOne() throws Exception {
        PhoneLoginActivity login = start(PhoneLoginActivity.class);
        click(view(login, "忘记密码?"));
        FindPasswordActivity a = next(login, FindPasswordActivity.class);
        type(a, R.id.etPhone, PHONE);
        click(a, R.id.tvCaptcha);
        waitToast("验证码发送成功");
        // server.captcha reads the code issued for PHONE so that it can be typed in.
        type(a, R.id.etCaptcha, server.captcha(PHONE));
        type(a, R.id.etPassword, "newpass");
        click(a, R.id.btnNext);
        assertEquals("请同意使用协议", toast());
        click(a, R.id.cbAgree);
        click(a, R.id.btnNext);
        waitFor(a::isFinishing);
        assertEquals("密码设置成功", toast());

        // The same login screen is used again after the reset screen has finished.
        type(login, R.id.etPhone, PHONE);
        type(login, R.id.etPassword, PASSWORD);
        click(view(login, "登录"));
        waitToast("密码错误");
        type(login, R.id.etPassword, "newpass");
        click(view(login, "登录"));
        waitFor(login::isFinishing);
        assertEquals(PHONE, AppConfig.getUser().phone);
    }
}
