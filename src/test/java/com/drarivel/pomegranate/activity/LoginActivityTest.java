/*
 * Covers two ways in. In phone login, empty fields are reported phone first, a wrong password is
 * flagged both as a toast and as the phone field's error, and a success starts MainActivity and
 * keeps the phone for next time. With the WeChat button, an unknown account is sent to
 * RegisterActivity to bind a phone by captcha, after which the same button logs in directly.
 */
package com.drarivel.pomegranate.activity;

import android.view.View;
import android.widget.EditText;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.fragment.Register1Fragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** 登录: phone login, and sign-in through the share/sign-in stand-in (bound when unknown). */
public class LoginActivityTest extends UiTest {

    /** Empty fields are reported one at a time, the phone first. */
    @Test
    public void phoneLoginRefusesWrongPasswordAndKeepsThePhone() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnPhoneLogin);
        PhoneLoginActivity a = next(login, PhoneLoginActivity.class);
        click(view(a, "登录"));
        assertEquals("请输入手机号码", toast());
        type(a, R.id.etPhone, PHONE);
        click(view(a, "登录"));
        assertEquals("请输入密码", toast());
        type(a, R.id.etPassword, "654321");
        click(view(a, "登录"));
        waitToast("密码错误");
        // The refusal is also set as an error on the phone field, not on the password field.
        assertEquals("密码错误", ((EditText) a.findViewById(R.id.etPhone)).getError());

        type(a, R.id.etPassword, PASSWORD);
        click(view(a, "登录"));
        waitFor(a::isFinishing);
        assertEquals("MainActivity", started(a));
        assertEquals("晨跑者", AppConfig.getUser().nickname);
        PhoneLoginActivity again = start(PhoneLoginActivity.class);
        // A new phone login screen comes filled with the phone of the last successful login.
        assertEquals(PHONE, texts(again, R.id.etPhone));
    }

    /** WeChat's test account is unknown: it is bound to a new phone, then it signs in. */
    @Test
    public void unboundSignInIsBoundThenSignsIn() throws Exception {
        loadSettingAndRaces();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tvWeixin);
        RegisterActivity r = next(login, RegisterActivity.class);
        // Binding needs no password, so the password field is hidden.
        assertEquals(View.GONE, r.findViewById(R.id.etPassword).getVisibility());
        type(r, R.id.etPhone, "13800138009");
        click(r, R.id.tvCaptcha);
        waitToast("验证码发送成功");
        type(r, R.id.etCaptcha, server.captcha("13800138009"));
        click(r, R.id.cbAgree);
        click(r, R.id.btnNext);
        // Success moves the register screen on to Register1Fragment in flContent.
        waitFor(() -> r.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof Register1Fragment);
        assertEquals("绑定成功", toast());

        LoginActivity again = start(LoginActivity.class);
        click(again, R.id.tvWeixin);
        // Once the account is bound, the screen finishes by itself, and the user has the bound
        // phone and WeChat's nickname.
        waitFor(again::isFinishing);
        assertEquals("13800138009 微信测试用户", AppConfig.getUser().phone + " " + AppConfig.getUser().nickname);
    }
}
