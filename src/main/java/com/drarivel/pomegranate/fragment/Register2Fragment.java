/*
 * Shows a paged grid of sports tiles, six per page in three columns, lets the user toggle any of
 * them, and submits the chosen labels to the user-update service. The sports map is loaded by init
 * before the pager adapter is set, because getCount and instantiateItem both read it. Each tile's
 * click listener adds or removes its label in hobby, and enterClick sends that list. On a zero
 * errcode it opens the main screen and finishes the current activity.
 */
package com.drarivel.pomegranate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.BetterViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.activity.MainActivity;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.widget.indicator.CirclePageIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Register2Fragment extends BaseFragment {
    @BindView(R.id.viewPager)
    BetterViewPager viewPager;
    @BindView(R.id.pageIndicator)
    CirclePageIndicator pageIndicator;

    /**
     * Label-to-image-resource map from AppConfig. Each tile takes its label from the index-th key
     * and its image from the index-th value of this map.
     */
    private Map<String, Integer> sports;
    /**
     * Labels the user has currently selected, in the order they were tapped; enterClick sends this
     * list under the "sports" key.
     */
    private List<String> hobby = new ArrayList<>();

    @Override
    public int getLayout() {
        return R.layout.fragment_register2;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before setAdapter, which calls getCount and so dereferences sports.
        init();
        // Pages up to three away from the current one stay alive instead of going through
        // destroyItem. A page that is rebuilt by instantiateItem gets new tiles whose selected
        // state starts off.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new PagerAdapter() {
            // Tiles per page; getCount and the index arithmetic in instantiateItem both depend on
            // it.
            int size = 6;

            @Override
            public int getCount() {
                // Ceiling division of the sport count by the page size. With 14 sports, 14 % 6 is
                // 2, so the count is 14 / 6 + 1 = 3 pages; with 12 sports it is exactly 2.
                return sports.size() % size == 0 ? (sports.size() / size) : sports.size() / size + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                GridLayout gl = new GridLayout(container.getContext());
                gl.setColumnCount(3);
                for (int i = 0; i < size; i++) {
                    // Absolute position in sports for this slot. On page 2 of 14 sports, i = 0 and
                    // 1 give 12 and 13, and i = 2 gives 14, which equals the size and stops the
                    // loop on the last, partial page.
                    int index = i + size * position;
                    if (sports.size() == index) break;
                    LinearLayout ll = new LinearLayout(container.getContext());
                    int m = (int) CommonUtil.dp2px(8);
                    // Gives 8dp of horizontal and 16dp of vertical padding around each tile.
                    ll.setPadding(m, m * 2, m, m * 2);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setGravity(Gravity.CENTER_HORIZONTAL);
                    CircleImageView iv = new CircleImageView(container.getContext());
                    iv.setBorderWidth((int) CommonUtil.dp2px(1));
                    iv.setBorderColor(0xFFBBBBBB);
                    iv.setImageResource(sports.values().toArray(new Integer[0])[index]);
                    iv.setBackground(getResources().getDrawable(R.drawable.se_sport));
                    ll.addView(iv);
                    TextView tv = new TextView(container.getContext());
                    tv.setText(sports.keySet().toArray(new String[0])[index]);
                    tv.setGravity(Gravity.CENTER);
                    ll.addView(tv);
                    ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String s = tv.getText().toString();
                            // The tile's selected flag records whether its label is in hobby, so
                            // the flag and the list are toggled together.
                            if (!v.isSelected()) {
                                v.setSelected(true);
                                hobby.add(s);
                            } else {
                                v.setSelected(false);
                                hobby.remove(s);
                            }
                        }
                    });
                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                    // A weight of 1 on an undefined column lets the three columns share the page
                    // width evenly.
                    lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    gl.addView(ll, lp);
                }
                // The grid is added to the pager container and also returned as the page key,
                // which isViewFromObject matches by identity.
                container.addView(gl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                return gl;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pageIndicator.setViewPager(viewPager);
    }

    public void init() {
        sports = AppConfig.getSports();
    }

    @OnClick(R.id.btnEnter)
    public void enterClick(View v) {
        // Only the "sports" key is sent, holding the selected labels; if nothing was tapped, an
        // empty list is sent.
        Map m = new ArrayMap();
        m.put("sports", hobby);
        RHttp.serve(UserService.class).updateUser(AppConfig.getLoginUser().token, m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<HttpResult<String>>(true) {
                    @Override public void onNext(HttpResult<String> res) {
                        super.onNext(res);
                        // Only a zero errcode leaves this screen; any other result keeps the user
                        // here.
                        if (res.errcode == 0) {
                            MainActivity.startActivity(getContext());
                            getActivity().finish();
                        }
                    }
                });
    }

}
