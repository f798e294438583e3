package com.drarivel.pomegranate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.adapter.MainFragmentPagerAdapter;
import com.drarivel.pomegranate.fragment.IconFragment;
import com.drarivel.pomegranate.fragment.MainHomeFragment;
import com.drarivel.pomegranate.fragment.MainMatchFragment;
import com.drarivel.pomegranate.fragment.MainUserFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：首页、赛事、我的三个标签页，底部标签栏的图标和标题取自各 IconFragment。
 * isShow 只在该标签当前显示且本界面在前台时为 true。
 */
public class MainActivity extends BaseActivity {
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.llTab)
    LinearLayout llTab;

    private List<IconFragment> fragments = new ArrayList<>();
    private boolean isFront;

    /**
     * 登录、注册后也由此回到主页：清掉主页之上的界面，主页重新建立以显示登录后的内容。
     */
    public static void startActivity(Context context) {
        Intent it = new Intent(context, MainActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragments.add(new MainHomeFragment());
        fragments.add(new MainMatchFragment());
        fragments.add(new MainUserFragment());
        MainFragmentPagerAdapter pagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < fragments.size(); i++) {
            IconFragment f = fragments.get(i);
            pagerAdapter.addFragment(f);

            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            tv.setText(f.getTitle());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTextColor(getResources().getColorStateList(R.color.se_indicator_text_color));
            final int index = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index, false);
                }
            });
            llTab.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // 三页都保留，切换时不重建
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab();
            }
        });
        selectTab();
    }

    /**
     * 当前页的标签用选中图标并高亮，其余用普通图标。
     */
    private void selectTab() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < fragments.size(); i++) {
            IconFragment f = fragments.get(i);
            TextView tv = (TextView) llTab.getChildAt(i);
            tv.setSelected(i == current);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, i == current ? f.getSelectIcon() : f.getIcon(), 0, 0);
            f.isShow = isFront && i == current;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        selectTab();
    }

    /**
     * 其他界面盖住主页时没有标签在屏幕上，各页据此处理其他界面发来的事件（如收藏）。
     */
    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
        selectTab();
    }
}
