/*
 * Shows a three-page swipeable screen with a sliding tab strip: a match list fed from
 * AppConfig.sortMatchs(1), an alert page, and a second MatchAlertFragment carrying the cached
 * user's message list. Each fragment receives its tab title and data through an arguments Bundle
 * before it is added to the adapter, so page order equals insertion order. The screen opens on the
 * middle page, and selecting the last page sends a message-update request with the login token.
 */
package com.drarivel.pomegranate.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.adapter.MainFragmentPagerAdapter;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.fragment.MatchAlertFragment;
import com.drarivel.pomegranate.fragment.MatchListFragment;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.widget.slidingtab.SlidingTabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;

public class MessageActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.sliding_tabs)
    SlidingTabLayout slidingTabs;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private MainFragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Pages are added below in order, so positions 0, 1 and 2 match the three addFragment
        // calls; onPageSelected relies on position 2 being the message page.
        pagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());

        MatchListFragment matchListFragment = new MatchListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", "推荐赛事");
        // putSerializable needs a Serializable, so the cast is a runtime check that throws
        // ClassCastException if the returned list's class does not implement it.
        bundle.putSerializable("matchs", (Serializable) AppConfig.sortMatchs(1));
        matchListFragment.setArguments(bundle);
        pagerAdapter.addFragment(matchListFragment);

        MatchAlertFragment matchAlertFragment = new MatchAlertFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("title", "参赛提醒");
        matchAlertFragment.setArguments(bundle1);
        pagerAdapter.addFragment(matchAlertFragment);

        MatchAlertFragment systemMessage = new MatchAlertFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("title", "系统消息");
        // The message list comes from the user cached in AppConfig, not from a request, so this
        // page shows whatever that user held when the screen was created.
        bundle2.putSerializable("messages", (Serializable) AppConfig.getUser().message);
        systemMessage.setArguments(bundle2);
        pagerAdapter.addFragment(systemMessage);

        // A limit of 3 with only three pages keeps every page alive, so switching tabs never
        // recreates a fragment or rereads its arguments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        slidingTabs.setCustomTabIcon(R.layout.tab_indicator_message, R.id.tv_main, 0, 0);
        slidingTabs.setDistributeEvenly(true);
        slidingTabs.setIndicatorStyle(true, 0, 1.0f);
        slidingTabs.setBorderStyle(0xffCCCCCC, 0, CommonUtil.dp2px(0.5f));
        slidingTabs.setViewPager(viewPager);

        // This runs before the listener below is attached, so opening on page 1 does not reach
        // onPageSelected.
        viewPager.setCurrentItem(1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This fires on every selection of the last page, so each visit sends another
                // update request; the handler does nothing beyond MyObserver's default onNext.
                if (position == 2) {
                    // System message tab selected: notify the server
                    RHttp.serve(UserService.class).updateMessage(AppConfig.getLoginUser().token)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new MyObserver<HttpResult<String>>() {
                                @Override
                                public void onNext(HttpResult<String> res) {
                                    super.onNext(res);

                                }
                            });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
