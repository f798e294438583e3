/*
 * Profile tab for the logged-in user. When the activity is created it uses the cached user, or, if
 * only a login record with a token exists, it fetches the user and caches it. init switches the
 * header to the logged-in look, with points, ranking, name and a blurred copy of the avatar as the
 * background. A LogoutEvent restores the logged-out look, and a UserUpdateEvent runs init again.
 * Most menu items open the login screen when there is no user.
 */
package com.drarivel.pomegranate.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.activity.BlogListActivity;
import com.drarivel.pomegranate.activity.CollectActivity;
import com.drarivel.pomegranate.activity.LoginActivity;
import com.drarivel.pomegranate.activity.MessageActivity;
import com.drarivel.pomegranate.activity.MyMatchActivity;
import com.drarivel.pomegranate.activity.SetActivity;
import com.drarivel.pomegranate.activity.UserInfoActivity;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.event.LogoutEvent;
import com.drarivel.pomegranate.event.UserUpdateEvent;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.utils.FastBlurHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainUserFragment extends IconFragment {
    @BindView(R.id.llBack)
    LinearLayout llBackBlur;
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvIntegrate)
    TextView tvIntegrate;
    @BindView(R.id.tvRanking)
    TextView tvRanking;
    @BindView(R.id.tvLogin)
    TextView tvLogin;
    @BindView(R.id.llTag)
    LinearLayout llTag;
    /**
     * Last user shown by init; set from the cache or from the network reply.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        user = AppConfig.getUser();
        if (user != null) {
            init(user);
        } else if (AppConfig.getLoginUser() != null) {
            RHttp.serve(UserService.class)
                    .userInfo(AppConfig.getLoginUser().token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<HttpResult<User>>() {
                        @Override
                        public void onNext(HttpResult<User> res) {
                            super.onNext(res);
                            // Only errcode 0 counts as success. Any other code leaves the header
                            // unchanged. setUser caches the user so later getUser checks, such as
                            // those in the click handlers, see it.
                            if (res.errcode == 0) {
                                AppConfig.setUser(res.data);
                                user = res.data;
                                init(user);
                            }
                        }
                    });
        }
    }

    /**
     * Switches the header to the logged-in look and undoes what the LogoutEvent handler sets. For
     * example, point 120 is shown as "120\n积分", the number above the points label.
     */
    public void init(User user) {
        tvIntegrate.setTextColor(Color.WHITE);
        tvIntegrate.setText(user.point + "\n积分");
        tvRanking.setTextColor(Color.WHITE);
        tvRanking.setText(user.point_order + "\n排名");
        tvLogin.setVisibility(View.GONE);
        tvName.setVisibility(View.VISIBLE);
        tvName.setText(user.nickname);
        llTag.setVisibility(View.VISIBLE);
        // Cleared first, so repeated calls from UserUpdateEvent start with an empty tag container.
        llTag.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) CommonUtil.dp2px(2);
        lp.setMargins(margin, margin, margin, margin);

        // Use a scaled-down, blurred copy of the avatar as the header background
        ImageLoader.getInstance().displayImage(user.getAvatar(), ivAvatar, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                try {
                    Matrix matrix = new Matrix();
                    // Shrinks each side to a fifth, for example 500x500 to 100x100. This makes the
                    // blur cheaper and softer once the image is stretched over the header.
                    matrix.postScale(0.2f, 0.2f);
                    Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // The blur radius is 3dp converted to pixels.
                    resizedBitmap = FastBlurHelper.doBlur(resizedBitmap, (int) CommonUtil.dp2px(3), true);
                    llBackBlur.setBackground(new BitmapDrawable(resizedBitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogoutEvent e) {
        tvIntegrate.setTextColor(getResources().getColor(R.color.black));
        tvIntegrate.setText("0\n积分");
        tvRanking.setTextColor(getResources().getColor(R.color.black));
        tvRanking.setText("0\n排名");
        tvLogin.setVisibility(View.VISIBLE);
        tvName.setVisibility(View.GONE);
        llTag.setVisibility(View.GONE);
        ivAvatar.setImageResource(R.mipmap.img_default_avatar);
        llBackBlur.setBackground(null);
    }

    @Override
    public int getIcon() {
        return R.mipmap.ic_main_user;
    }

    @Override
    public int getSelectIcon() {
        return R.mipmap.ic_main_user1;
    }

    @Override
    public String getTitle() {
        return "我的";
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_main_user;
    }

    @OnClick(R.id.tvMyMatch)
    public void myMatchClick(View v) {
        // This handler and myLogClick open LoginActivity with a plain Intent, while the other
        // guarded handlers use LoginActivity.startActivity. In each case a missing user leads to
        // login instead of the target screen.
        if (AppConfig.getUser() == null) {
            startActivity(new Intent(getContext(), LoginActivity.class));
        } else {
            startActivity(new Intent(getContext(), MyMatchActivity.class));
        }
    }

    @OnClick(R.id.tvMyLog)
    public void myLogClick(View v) {
        if (AppConfig.getUser() == null) {
            startActivity(new Intent(getContext(), LoginActivity.class));
        } else {
            startActivity(new Intent(getContext(), BlogListActivity.class));
        }
    }

    @OnClick(R.id.tvMyMessage)
    public void myMessageClick(View v) {
        if (AppConfig.getUser() == null) {
            LoginActivity.startActivity(getContext());
        } else {
            startActivity(new Intent(getContext(), MessageActivity.class));
        }
    }

    @OnClick(R.id.tvMyCollect)
    public void myCollectClick(View v) {
        if (AppConfig.getUser() == null) {
            LoginActivity.startActivity(getContext());
        } else {
            startActivity(new Intent(getContext(), CollectActivity.class));
        }
    }

    @OnClick(R.id.tvSet)
    public void mySetClick(View v) {
        // Settings open with or without a logged-in user.
        startActivity(new Intent(getContext(), SetActivity.class));
    }

    @OnClick(R.id.tvLogin)
    public void loginClick(View v) {
        startActivity(new Intent(getContext(), LoginActivity.class));
    }

    @OnClick(R.id.ivAvatar)
    public void avatarClick(View v) {
        if (AppConfig.getUser() == null) {
            LoginActivity.startActivity(getContext());
        } else {
            startActivity(new Intent(getContext(), UserInfoActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserUpdateEvent e) {
        // Reads the user from AppConfig again rather than from the field, so the header shows
        // whatever was stored most recently.
        init(AppConfig.getUser());
    }
}
