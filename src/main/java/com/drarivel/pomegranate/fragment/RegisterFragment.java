/*
 * Collects a phone number, an SMS captcha and, for a new account, a password. It then either
 * registers a new user or binds an external account, depending on whether the launching intent
 * supplied a uid. captchaClick must succeed first, because it stores the tmpid that nextStepClick
 * requires, and it starts a countdown on the captcha label. On success, either path stores the
 * returned user in AppConfig and swaps in Register1Fragment. The bind path then also calls
 * updateUser, which reads that stored user's token, so the user must be saved before updateUser
 * runs.
 */
package com.drarivel.pomegranate.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.activity.WebActivity;
import com.drarivel.pomegranate.entity.Captcha;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

public class RegisterFragment extends BaseFragment {
    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.etCaptcha)
    EditText etCaptcha;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.cbAgree)
    CheckBox cbAgree;
    /**
     * Set only by a successful captcha request. Because it starts empty, the length check in
     * nextStepClick blocks the submit until a captcha has been sent.
     */
    private String tmpid = "";
    /**
     * Stays null unless the intent carried extras; nextStepClick uses a null uid to choose the
     * register path over the bind path.
     */
    private String uid;
    private String type;
    private String phone;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any extras switch the screen into bind mode: uid and type are read and the password
        // field is hidden, since the bind request sends no password.
        if (getActivity().getIntent().getExtras() != null) {
            uid = getActivity().getIntent().getStringExtra("uid");
            type = getActivity().getIntent().getStringExtra("type");
            etPassword.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_register;
    }

    @OnClick(R.id.btnNext)
    public void nextStepClick(View v) {
        // Stored in the field, not a local, although only this method reads the field.
        phone = etPhone.getText().toString();
        // The checks run in a fixed order and each failure shows its own toast and stops: phone
        // length 11, then a captcha already requested, then captcha text entered, then the
        // agreement checked.
        if (phone.length() != 11) {
            CommonUtil.showToast("手机号码不正确");
        } else if (tmpid.length() == 0) {
            CommonUtil.showToast("请先获取验证码");
        } else {
            String captcha = etCaptcha.getText().toString();
            if (captcha.length() == 0) {
                CommonUtil.showToast("请输入验证码");
            } else if (!cbAgree.isChecked()) {
                CommonUtil.showToast("请同意使用协议");
            } else {
                Map map = new ArrayMap();
                map.put("phone", phone);
                map.put("captcha", captcha);
                map.put("tmpid", tmpid);
                if (uid == null) {
                    String password = etPassword.getText().toString();
                    if (password.length() == 0) {
                        CommonUtil.showToast("请设置密码");
                    } else {
                        // The password is sent as its MD5 hash rather than as plain text.
                        map.put("password", CommonUtil.getMD5(password));
                        RHttp.serve(UserService.class).register(map)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new MyObserver<HttpResult<User>>(getContext(), null) {
                                    @Override public void onNext(HttpResult<User> res) {
                                        super.onNext(res);
                                        if (res.errcode == 0) {
                                            CommonUtil.showToast("注册成功");
                                            // The user is stored before the fragment swap so that
                                            // later screens can read the login user and its token.
                                            AppConfig.setLoginUser(res.data);
                                            getFragmentManager().beginTransaction()
                                                    .replace(R.id.flContent, new Register1Fragment())
                                                    .commit();
                                        } else {
                                            CommonUtil.showToast(res.error);
                                        }
                                    }
                                });
                    }
                } else {
                    map.put("uid", uid);
                    map.put("type", type);
                    // The bind request carries the same phone, captcha and tmpid fields plus the
                    // external uid and type, and no password.
                    RHttp.serve(UserService.class).bind(map)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new MyObserver<HttpResult<User>>(getContext(), null) {
                                @Override public void onNext(HttpResult<User> res) {
                                    super.onNext(res);
                                    if (res.errcode == 0) {
                                        CommonUtil.showToast("绑定成功");
                                        AppConfig.setLoginUser(res.data);
                                        getFragmentManager().beginTransaction()
                                                .replace(R.id.flContent, new Register1Fragment())
                                                .commit();
                                        // Runs after setLoginUser, because updateUser takes its
                                        // token from AppConfig.getLoginUser().
                                        updateUser();
                                    } else {
                                        CommonUtil.showToast(res.error);
                                    }
                                }
                            });
                }
            }
        }
    }

    @OnClick(R.id.tvCaptcha)
    public void captchaClick(TextView tv) {
        // A local variable that shadows the phone field, so requesting a captcha does not change
        // the number nextStepClick later checks.
        String phone = etPhone.getText().toString();
        if (phone.length() == 11) {
            RHttp.serve(UserService.class).captcha(phone)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<HttpResult<Captcha>>() {
                        @Override public void onNext(HttpResult<Captcha> res) {
                            super.onNext(res);
                            if (res.errcode == 0) {
                                tmpid = res.data.tmpid;
                                CommonUtil.showToast("验证码发送成功");
                                // Countdown: time is set to 60 and the first run decrements it at
                                // once, so the label shows 59 and then ticks once a second. When
                                // it reaches 0, the label is enabled and reset, so another request
                                // is possible after about 59 seconds.
                                time = 60;
                                tv.setEnabled(false);
                                tv.post(new Runnable() {
                                    @Override public void run() {
                                        time--;
                                        tv.setText("验证码(" + time + ")");
                                        if (time == 0) {
                                            tv.setEnabled(true);
                                            tv.setText("验证码");
                                        } else {
                                            tv.postDelayed(this, 1000);
                                        }
                                    }
                                });
                            } else {
                                CommonUtil.showToast(res.error);
                            }
                        }
                    });
        } else {
            CommonUtil.showToast("手机号码不正确");
        }
    }

    /**
     * Copies the "name" and "avator" intent extras to the server profile as nickname and avator.
     * The response gets nothing beyond MyObserver's default handling.
     */
    public void updateUser() {
        Map m = new ArrayMap();
        m.put("nickname", getActivity().getIntent().getStringExtra("name"));
        m.put("avator", getActivity().getIntent().getStringExtra("avator"));
        RHttp.serve(UserService.class).updateUser(AppConfig.getLoginUser().token, m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<String>>() {
                    @Override public void onNext(HttpResult<String> res) {
                        super.onNext(res);
                    }
                });
    }

    /**
     * Seconds left on the captcha countdown; only the Runnable posted in captchaClick writes it
     * after the reset to 60.
     */
    private int time;

    /**
     * Clicking the checkbox opens the agreement page in WebActivity. CheckBox still toggles its
     * checked state on the same click, and that state is what nextStepClick tests.
     */
    @OnClick(R.id.cbAgree)
    public void agreeClick() {
        Intent it = new Intent(getContext(), WebActivity.class);
        it.putExtra("title", "使用协议");
        it.putExtra("html", AppConfig.getSetting().register_agreement);
        startActivity(it);
    }
}
