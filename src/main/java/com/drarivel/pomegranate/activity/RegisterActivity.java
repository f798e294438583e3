/*
 * Hosts the registration steps and keeps the toolbar title in step with them. The first step is
 * added only on a fresh start. Each step that resumes sets the title, through a lifecycle callback
 * registered for this activity's fragment manager; an EventBus event can also set the title
 * directly.
 */
package com.drarivel.pomegranate.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.event.RegisterTitleChangeEvent;
import com.drarivel.pomegranate.fragment.Register1Fragment;
import com.drarivel.pomegranate.fragment.Register2Fragment;
import com.drarivel.pomegranate.fragment.RegisterFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册: RegisterFragment(手机号/验证码/密码, 或第三方账号绑定) -> Register1Fragment(基本资料)
 * -> Register2Fragment(运动爱好). The fragments replace each other in flContent themselves.
 * Started with extras uid, type, name, avator (from LoginActivity) the first step binds instead
 * of registering.
 */
public class RegisterActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 每一步显示时更新标题(返回上一步时也一样)
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                // The check is whether any extras exist at all, not which ones, so starting this
                // screen with any extra shows the binding title.
                if (f instanceof RegisterFragment) {
                    tvTitle.setText(getIntent().getExtras() != null ? "绑定手机号" : "注册");
                } else if (f instanceof Register1Fragment) {
                    tvTitle.setText("基本资料");
                } else if (f instanceof Register2Fragment) {
                    tvTitle.setText("运动爱好");
                }
            }
        }, false);

        // After a restart the fragment manager brings back the current step itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flContent, new RegisterFragment())
                    .commit();
        }
    }

    /**
     * Runs on the main thread because it touches a view. Whichever runs last, this event or a step
     * resuming, sets the title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RegisterTitleChangeEvent e) {
        tvTitle.setText(e.title);
    }
}
