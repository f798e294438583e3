/*
 * Start screen that loads app data before moving on. init starts three tasks at once: fetching the
 * setting, fetching all matches, and refreshing the logged-in user (or counting that step as
 * done). Every task ends by calling initFinish. On the third call, initFinish stops the app if no
 * setting is available; otherwise it waits until LOAD_TIME has passed since start. It then shows
 * the guide pager on first start or opens MainActivity.
 */
package com.drarivel.pomegranate.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.entity.Setting;
import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.PreferenceUtil;
import com.drarivel.pomegranate.widget.indicator.CirclePageIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 欢迎引导界面
 */
public class WelcomeActivity extends BaseActivity {

    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.pageIndicator)
    CirclePageIndicator pageIndicator;
    @BindView(R.id.flContent)
    FrameLayout flContent;

    /**
     * Must equal the number of initFinish calls init leads to: three, one per branch, including
     * the direct call when nobody is logged in.
     */
    private final int INIT_TOTAL = 3; //初始化任务数量
    /**
     * Minimum time in milliseconds the start screen stays up, measured from startTime.
     */
    private final int LOAD_TIME = 2000; //启动界面加载时间
    /**
     * Counts finished init tasks. It is only touched on the main thread, because every callback is
     * observed on AndroidSchedulers.mainThread().
     */
    private int initCount = 0;
    private long startTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) { //避免重复启动
            // Finishes before setContentView, so this extra instance creates no layout and sends
            // no requests.
            finish();
        } else {
            setContentView(R.layout.activity_welcome);
            init();
        }
    }

    private void init() {
        startTime = System.currentTimeMillis();
        //获取配置
        RHttp.serve(UserService.class).setting().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<Setting>>() {
                    @Override
                    public void onNext(HttpResult<Setting> res) {
                        super.onNext(res);
                        // A failed answer leaves AppConfig's setting as it was, which initFinish
                        // checks later.
                        if (res.errcode == 0) {
                            AppConfig.setSetting(res.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Each subscriber counts once, from onError or onComplete, since an
                        // Observable ends with exactly one of them.
                        initFinish();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        initFinish();
                    }
                });

        //获取赛事
        Map m = new ArrayMap();
        // Requests all matches; the list is stored only on errcode 0, and its absence does not
        // stop startup.
        m.put("all", true);
        RHttp.serve(MatchService.class).searchRace(m).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<List<Match>>>(true) {
                    @Override
                    public void onNext(HttpResult<List<Match>> res) {
                        super.onNext(res);
                        if (res.errcode == 0) {
                            AppConfig.setMatchs(res.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        initFinish();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        initFinish();
                    }
                });

        if (AppConfig.getLoginUser() != null) { //用户已登录,则更新用户信息
            RHttp.serve(UserService.class).userInfo(AppConfig.getLoginUser().token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<HttpResult<User>>() {
                        @Override
                        public void onNext(HttpResult<User> res) {
                            super.onNext(res);
                            if (res.errcode == 0) {
                                AppConfig.setUser(res.data);
                            } else if (res.errcode == 403) {
                                AppConfig.setUser(null);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            initFinish();
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            initFinish();
                        }
                    });
        } else {
            // Without a logged-in user, the third task counts as done at once.
            initFinish();
        }
    }

    private void initFinish() {
        initCount++;
        // Left with back meanwhile: nothing more to show or open.
        if (initCount == INIT_TOTAL && !isFinishing()) {
            // The setting is required: without it, a non-cancelable dialog offers only an exit
            // that ends the process.
            if (AppConfig.getSetting() == null) {
                new AlertDialog.Builder(this).setMessage("初始化配置数据失败! 请检查网络是否连接.").setCancelable(false)
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        }).show();
                return;
            }
            // Waits only the part of LOAD_TIME not yet used. If init took 500 ms, the delay is
            // 1500 ms; if it took 2600 ms, the result of -600 is raised to 1 ms.
            long initTime = System.currentTimeMillis() - startTime;
            initTime = LOAD_TIME - initTime;
            if (initTime < 1) {
                initTime = 1;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may have been closed during the delay, in which case nothing
                    // opens.
                    if (isFinishing())
                        return;
                    // FIRST_START defaults to "true", so the guide is shown until startClick
                    // stores "false".
                    if (PreferenceUtil.getString("FIRST_START", "true").equals("true")) {
                        startGuide();
                    } else {
                        MainActivity.startActivity(WelcomeActivity.this);
                        finish();
                    }
                }
            }, initTime);
        }
    }

    private void startGuide() {
        //加载引导图片
        final List<String> guides = new ArrayList<>();
        Field[] fields = R.drawable.class.getDeclaredFields();
        try {
            for (Field f : fields) {
                if (f.getName().startsWith("img_guide")) {
                    guides.add("drawable://" + f.getInt(R.drawable.class));
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        flContent.setVisibility(View.VISIBLE);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return guides.size();
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(guides.get(position), iv);
                container.addView(iv);
                return iv;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View)object);
            }
        });
        pageIndicator.setViewPager(viewPager);
    }

    public void startClick(View view) {
        // Stored before leaving, so later launches skip the guide and go straight to MainActivity
        // once loading is done.
        PreferenceUtil.putString("FIRST_START", "false");
        MainActivity.startActivity(this);
        finish();
    }
}
