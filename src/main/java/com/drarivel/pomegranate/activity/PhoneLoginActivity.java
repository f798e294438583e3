/*
 * Logs a user in with phone number and password through two chained requests: login returns a
 * token and user id, then userInfo fetches the full profile with that token. Both results are
 * written to AppConfig before MainActivity opens and this screen finishes. The phone field is
 * pre-filled from a User stored under the LOGIN_USER preference key.
 */
package com.drarivel.pomegranate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.utils.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

public class PhoneLoginActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.etPassword)
    EditText etPassword;

    /**
     * Created once in onCreate and used by loginClick for the login call; the follow-up userInfo
     * call gets its service through RHttp.serve instead.
     */
    private UserService us;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        us = RHttp.getInstance().getService(UserService.class);

        User user = PreferenceUtil.getObject("LOGIN_USER", User.class);
        if (user != null) {
            etPhone.setText(user.phone);
        }
    }

    public void loginClick(View view) {
        // The checks run in order, so with both fields empty only the phone prompt appears;
        // nothing is sent until both fields are non-empty.
        if (TextUtils.isEmpty(etPhone.getText())) {
            CommonUtil.showToast("请输入手机号码");
            return;
        } else if (TextUtils.isEmpty(etPassword.getText())) {
            CommonUtil.showToast("请输入密码");
            return;
        }

        // This local User keeps the password as typed and gets server fields only after a
        // successful login; it is final so the observer below can reach it.
        final User u = new User();
        u.phone = etPhone.getText().toString();
        u.password = etPassword.getText().toString();

        Map map = new ArrayMap();
        map.put("phone", etPhone.getText().toString());
        // The request carries the MD5 digest from CommonUtil.getMD5 rather than the typed text.
        map.put("password", CommonUtil.getMD5(etPassword.getText().toString()));
        us.login(map).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<User>>(this, null) {
                    @Override
                    public void onNext(HttpResult<User> res) {
                        super.onNext(res);
                        // errcode 0 means success; any other value puts res.error on the phone
                        // field as well as in a toast.
                        if (res.errcode == 0) {
                            u.token = res.data.token;
                            u.userid = res.data.userid;
                            u.loginType = 0;
                            // The login user must be stored before the next call, which reads the
                            // token back through AppConfig.getLoginUser().
                            AppConfig.setLoginUser(u);
                            RHttp.serve(UserService.class).userInfo(AppConfig.getLoginUser().token)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new MyObserver<HttpResult<User>>(PhoneLoginActivity.this, null) {
                                        @Override
                                        public void onNext(HttpResult<User> res) {
                                            super.onNext(res);
                                            if (res.errcode == 0) {
                                                AppConfig.setUser(res.data);
                                                MainActivity.startActivity(PhoneLoginActivity.this);
                                                // Finishing after starting MainActivity takes the
                                                // login screen off the back stack, so Back from the
                                                // main screen does not return here.
                                                PhoneLoginActivity.this.finish();
                                            } else {
                                                CommonUtil.showToast(res.error);
                                            }
                                        }
                                    });
                        } else {
                            etPhone.setError(res.error);
                            CommonUtil.showToast(res.error);
                        }
                    }
                });
    }

    public void findPasswordClick(View view) {
        startActivity(new Intent(this, FindPasswordActivity.class));
    }
}
