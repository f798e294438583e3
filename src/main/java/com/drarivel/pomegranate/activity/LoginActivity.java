package com.drarivel.pomegranate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

/**
 * 登录入口: 手机号登录, 注册, 第三方登录(微信/QQ/微博).
 * A third-party account the server does not know yet (loginOauth refuses it with fieldname "uid")
 * goes to registration with extras uid, type, name and avator, where RegisterFragment binds
 * it to a phone number.
 */
public class LoginActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void phoneLoginClick(View view) {
        startActivity(new Intent(this, PhoneLoginActivity.class));
    }

    /**
     * Plain registration: the register screen is started without extras, so RegisterFragment
     * registers instead of binding.
     */
    public void registerClick(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    public void weixinLoginClick(View view) {
        oauthLogin(SHARE_MEDIA.WEIXIN, User.TYPE_WEIXIN);
    }

    public void qqLoginClick(View view) {
        oauthLogin(SHARE_MEDIA.QQ, User.TYPE_QQ);
    }

    public void weiboLoginClick(View view) {
        oauthLogin(SHARE_MEDIA.SINA, User.TYPE_WEIBO);
    }

    /**
     * Gets the account's profile from the platform, then asks the server with its uid. The type
     * sent (and passed on to the bind) is the User.TYPE_* value as a string.
     */
    private void oauthLogin(SHARE_MEDIA media, final int loginType) {
        UMShareAPI.get(this).getPlatformInfo(this, media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                loginOauth(data.get("uid"), loginType, data.get("name"), data.get("iconurl"));
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                CommonUtil.showToast("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                CommonUtil.showToast("授权取消");
            }
        });
    }

    private void loginOauth(final String uid, final int loginType, final String name, final String avator) {
        final String type = String.valueOf(loginType);
        Map map = new ArrayMap();
        map.put("uid", uid);
        map.put("type", type);
        RHttp.serve(UserService.class).loginOauth(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<User>>(this, null) {
                    @Override
                    public void onNext(HttpResult<User> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            User u = new User();
                            u.token = res.data.token;
                            u.userid = res.data.userid;
                            u.uid = uid;
                            u.loginType = loginType;
                            AppConfig.setLoginUser(u);
                            loadUser();
                        } else if ("uid".equals(res.fieldname)) {
                            // 未绑定手机号: 去注册页绑定
                            Intent it = new Intent(LoginActivity.this, RegisterActivity.class);
                            it.putExtra("uid", uid);
                            it.putExtra("type", type);
                            it.putExtra("name", name);
                            it.putExtra("avator", avator);
                            startActivity(it);
                        } else {
                            CommonUtil.showToast(res.error);
                        }
                    }
                });
    }

    /**
     * Same as the phone login: the profile is loaded before the main screen opens.
     */
    private void loadUser() {
        RHttp.serve(UserService.class).userInfo(AppConfig.getLoginUser().token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<User>>(this, null) {
                    @Override
                    public void onNext(HttpResult<User> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            AppConfig.setUser(res.data);
                            MainActivity.startActivity(LoginActivity.this);
                            finish();
                        } else {
                            CommonUtil.showToast(res.error);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
