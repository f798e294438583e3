/*
 * Resets an account password in two steps: the user first asks for a verification code for an
 * 11-character phone number, and the server's tmpid from that reply is stored. Then the form is
 * checked and sent with the code, the tmpid and an MD5 hash of the new password. Because tmpid
 * starts empty, the reset cannot be sent before a code request has succeeded.
 */
package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.Captcha;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

public class FindPasswordActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.etCaptcha)
    EditText etCaptcha;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.cbAgree)
    CheckBox cbAgree;
    private String phone;
    /**
     * Set only by a successful captcha response; nextClick refuses to go on while it is still
     * empty.
     */
    private String tmpid = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OnClick(R.id.btnNext)
    public void nextClick(View v) {
        // The phone is read again here, so a number changed after the code was requested is the
        // one that gets sent.
        phone = etPhone.getText().toString();
        // Only the length is checked: any 11 characters pass.
        if (phone.length() != 11) {
            CommonUtil.showToast("手机号码不正确");
            return;
        }
        if (tmpid.length() == 0) {
            CommonUtil.showToast("请先获取验证码");
            return;
        }
        String captcha = etCaptcha.getText().toString();
        if (captcha.length() == 0) {
            CommonUtil.showToast("请输入验证码");
            return;
        }
        String password = etPassword.getText().toString();
        if (password.length() == 0) {
            CommonUtil.showToast("请设置密码");
            return;
        }
        // The checks run in a fixed order, so only the first problem found is shown to the user.
        if (!cbAgree.isChecked()) {
            CommonUtil.showToast("请同意使用协议");
            return;
        }
        Map m = new ArrayMap<>();
        m.put("phone", phone);
        // Only the MD5 digest of the password is sent, never the plain text.
        m.put("password", CommonUtil.getMD5(password));
        m.put("captcha", captcha);
        m.put("tmpid", tmpid);
        RHttp.serve(UserService.class).resetPassword(m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<String>>() {
                    @Override
                    public void onNext(HttpResult<String> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            CommonUtil.showToast("密码设置成功");
                            // The screen closes only on success; on a server error its message is
                            // shown and the form stays filled.
                            finish();
                        } else {
                            CommonUtil.showToast(res.error);
                        }
                    }
                });
    }

    @OnClick(R.id.tvCaptcha)
    public void captchaClick(View v) {
        phone = etPhone.getText().toString();
        // A code is requested only for an 11-character number; each successful request replaces
        // the stored tmpid.
        if (phone.length() == 11) {
            RHttp.serve(UserService.class).captcha(phone)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<HttpResult<Captcha>>() {
                        @Override
                        public void onNext(HttpResult<Captcha> res) {
                            super.onNext(res);
                            if (res.errcode == 0) {
                                tmpid = res.data.tmpid;
                                CommonUtil.showToast("验证码发送成功");
                            } else {
                                CommonUtil.showToast(res.error);
                            }
                        }
                    });
        } else {
            CommonUtil.showToast("手机号码不正确");
        }
    }

    @OnClick(R.id.tvAgree)
    public void agreeClick() {
        Intent it = new Intent(this, WebActivity.class);
        it.putExtra("title", "使用协议");
        // The agreement is shown as HTML taken from the app settings rather than loaded from a
        // URL.
        it.putExtra("html", AppConfig.getSetting().register_agreement);
        startActivity(it);
    }
}
