/*
 * Builds a two-page tabbed screen: a followed-matches list taken from Match.getCollectMatchs() and
 * a match-history page, joined by a sliding tab strip set up the same way as the message screen.
 */
package com.drarivel.pomegranate.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.adapter.MainFragmentPagerAdapter;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.fragment.MatchHistoryFragment;
import com.drarivel.pomegranate.fragment.MatchListFragment;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.widget.slidingtab.SlidingTabLayout;

import java.io.Serializable;

public class MyMatchActivity extends BaseActivity {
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
        setContentView(R.layout.activity_my_match);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());

        MatchListFragment matchListFragment = new MatchListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", "已关注");
        // The cast lets putSerializable accept the list and throws ClassCastException if the
        // list's runtime class is not Serializable.
        bundle.putSerializable("matchs", (Serializable) Match.getCollectMatchs());
        matchListFragment.setArguments(bundle);
        pagerAdapter.addFragment(matchListFragment);

        // Unlike the list page, this page is added with no arguments Bundle, so it gets no title
        // or data from this activity.
        MatchHistoryFragment matchHistoryFragment = new MatchHistoryFragment();
        pagerAdapter.addFragment(matchHistoryFragment);

        // With two pages, a limit of 3 keeps both alive at all times.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        slidingTabs.setCustomTabIcon(R.layout.tab_indicator_message, R.id.tv_main, 0, 0);
        slidingTabs.setDistributeEvenly(true);
        slidingTabs.setIndicatorStyle(true, 0, 1.0f);
        slidingTabs.setBorderStyle(0xffCCCCCC, 0, CommonUtil.dp2px(0.5f));
        // The tab strip is attached after setAdapter, so it sees a pager that already holds both
        // pages; no start page is set, so page 0 shows first.
        slidingTabs.setViewPager(viewPager);
    }
}
