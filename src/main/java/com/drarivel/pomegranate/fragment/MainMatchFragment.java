/*
 * Shows the match list tab, filled from matches that AppConfig already holds rather than from a
 * request made here. The list is narrowed by three fields: matchType, matchCity and matchSort. The
 * city popup, the sort popup and the category popup each change one of these fields and then call
 * AppConfig.filterMatch with all three, replacing the adapter data. The search, calendar and
 * publish buttons open other screens, and publishing requires a logged-in user. A CollectEvent
 * updates the favourite users of the matching list item in place.
 */
package com.drarivel.pomegranate.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.activity.LoginActivity;
import com.drarivel.pomegranate.activity.PublishMatchActivity;
import com.drarivel.pomegranate.activity.ScheduleActivity;
import com.drarivel.pomegranate.activity.SearchMatchActivity;
import com.drarivel.pomegranate.adapter.MatchRecyclerAdapter;
import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.event.CollectEvent;
import com.drarivel.pomegranate.net.MatchService;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.widget.CityPickerPopup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMatchFragment extends IconFragment {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tvLocation)
    TextView tvLocation;
    /**
     * Created with the fragment so it exists before onActivityCreated attaches it; every change to
     * the list goes through setData.
     */
    private MatchRecyclerAdapter adapter = new MatchRecyclerAdapter();
    private MatchService ms;
    private int pageNo = 0;
    private boolean isLoading;
    /**
     * matchType, matchCity and matchSort are always passed together to filterMatch, so a handler
     * that changes one keeps the other two choices in effect.
     */
    private String matchType;
    private String matchCity;
    /**
     * Sort key set by sortClick: 1 for the brainpower option, 2 for hot, 0 for date; 0 is also the
     * starting value.
     */
    private int matchSort;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        ms = RHttp.getInstance().getService(MatchService.class);
        // Fills the list with all cached matches first; when a user is logged in, the next block
        // replaces that list with one filtered by the user's city.
        obtainData(1);
        // With no user, matchCity stays null and the list stays unfiltered until a picker is used.
        if (AppConfig.getUser() != null) {
            tvLocation.setText(AppConfig.getUser().city);
            matchCity = AppConfig.getUser().city;
            adapter.setData(AppConfig.filterMatch(matchType, matchCity, matchSort));
        }
    }

    /**
     * Puts the full cached match list from AppConfig into the adapter, without any filter.
     */
    private void obtainData(final int pageNo) {
        adapter.setData(AppConfig.getMatchs());
    }

    @Override
    public int getIcon() {
        return R.mipmap.ic_main_match;
    }

    @Override
    public int getSelectIcon() {
        return R.mipmap.ic_main_match1;
    }

    @Override
    public String getTitle() {
        return "赛事";
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_main_match;
    }

    @OnClick(R.id.tvLocation)
    public void locationClick(final TextView v) {
        // City groups: each key names a group, and each value is a JSONArray of city names in that
        // group.
        JSONObject cities = AppConfig.getSetting().getCity();
        try {
            // Prepend an "unlimited" entry to every city list except the hot list
            for (int i = 0; i < cities.names().length(); i++) {
                String name = cities.names().optString(i);
                if (name.equals("热门")) {
                    continue;
                } else {
                    JSONArray ja = cities.optJSONArray(name);
                    ja.put("不限");
                    for (int j = ja.length()-1; j >0; j--) {
                        ja.put(j, ja.opt(j - 1));
                    }
                    // JSONArray.put(int, Object) declares JSONException, which the catch below
                    // handles by printing the trace.
                    ja.put(0, "不限");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CityPickerPopup popup = new CityPickerPopup(v, cities, true, new CityPickerPopup.OnCitySelectListener() {
            @Override
            public void onCitySelect(String city) {
                // TextUtils.isEmpty is true for both null and "". The label then reads "全国"
                // (nationwide), and the empty or null value is still stored as matchCity.
                if (TextUtils.isEmpty(city)) {
                    v.setText("全国");
                } else {
                    v.setText(city);
                }
                matchCity = city;
                adapter.setData(AppConfig.filterMatch(matchType, matchCity, matchSort));
            }
        });
        popup.showAsDropDown();
    }

    @OnClick(R.id.tvSort)
    public void sortClick(final TextView tv) {
        // The layout is inflated again on every click, so the selected state set on an option
        // lasts only while this popup is shown.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.popup_sort, null);
        // Full-screen and focusable, so the inflated root covers the screen, and a tap outside the
        // options lands on the root listener below, which dismisses the popup.
        final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        view.findViewById(R.id.tvBrainpower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchSort = 1;
                adapter.setData(AppConfig.filterMatch(matchType, matchCity, matchSort));
                // Marks the chosen option and copies its label onto the sort tab, so the tab shows
                // the current sort.
                v.setSelected(true);
                pw.dismiss();
                tv.setText(((TextView) v).getText());
            }
        });
        view.findViewById(R.id.tvHot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchSort = 2;
                adapter.setData(AppConfig.filterMatch(matchType, matchCity, matchSort));
                v.setSelected(true);
                pw.dismiss();
                tv.setText(((TextView) v).getText());
            }
        });
        view.findViewById(R.id.tvDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchSort = 0;
                adapter.setData(AppConfig.filterMatch(matchType, matchCity, matchSort));
                v.setSelected(true);
                pw.dismiss();
                tv.setText(((TextView) v).getText());
            }
        });
        pw.showAsDropDown(tv);
    }

    @OnClick(R.id.tvCategory)
    public void categoryClick(final View v) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.popup_category, null);
        // Built fresh on each click, with the "全部" (all) row from the layout followed by one row
        // for each preset race type.
        final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.findViewById(R.id.tvAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                ((TextView) v).setText("全部");
                pw.dismiss();
                // An empty type is what both "all" paths pass to filterMatch.
                matchType = "";
                adapter.setData(AppConfig.filterMatch(matchType, matchCity, matchSort));
            }
        });
        // A 12dp base; rows get three times that on the left (36dp) and 12dp on the other sides.
        int padding = (int) CommonUtil.dp2px(12);
        for (String type : AppConfig.getSetting().preset.race_type) {
            View line = new View(v.getContext());
            line.setBackgroundColor(getResources().getColor(R.color.line));
            // A 0.5dp divider is added before each type row.
            view.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, (int) CommonUtil.dp2px(0.5f));
            TextView tv = new TextView(v.getContext());
            tv.setPadding(padding * 3, padding, padding, padding);
            tv.setText(type);
            tv.setBackground(getResources().getDrawable(R.drawable.se_btn_white_press));
            tv.setTextColor(getResources().getColor(R.color.se_indicator_text_color));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // v1 is the tapped row and v is the category tab. The row text becomes both
                    // the filter and the tab label.
                    matchType = ((TextView) v1).getText().toString();
                    ((TextView) v).setText(matchType);
                    // A preset type spelled "全部" is turned into "", the same as the built-in all
                    // row.
                    if ("全部".equals(matchType)) {
                        matchType = "";
                    }
                    adapter.setData(AppConfig.filterMatch(matchType, matchCity, matchSort));
                    pw.dismiss();
                }
            });
            view.addView(tv);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        pw.showAsDropDown(v);
    }

    @OnClick(R.id.ivSearch)
    public void searchClick(View v) {
        startActivity(new Intent(getContext(), SearchMatchActivity.class));
    }

    @OnClick(R.id.ivCalendar)
    public void calendarClick(View v) {
        startActivity(new Intent(getContext(), ScheduleActivity.class));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CollectEvent msg) {
        // isShow comes from IconFragment; when it is set, the event is ignored and the list is not
        // refreshed.
        if (isShow) {
            return;
        }
        // Finds the first item whose id equals the event's raceId. When collecting, it adds the
        // current user's id only if it is absent, so no duplicates appear; otherwise it removes
        // that id.
        for (Match m : adapter.getData()) {
            if (m.id.equals(msg.raceId)) {
                if (msg.isCollect) {
                    if (!m.fav_user.contains(AppConfig.getUser().id)) {
                        m.fav_user.add(AppConfig.getUser().id);
                    }
                } else {
                    m.fav_user.remove(AppConfig.getUser().id);
                }
                break;
            }
        }
        // Redraws the whole list, even when no item matched.
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.ivAddMatch)
    public void publishMatchClick() {
        // Without a logged-in user, the login screen opens instead of the publish form.
        if (AppConfig.getUser() == null) {
            LoginActivity.startActivity(getContext());
        } else {
            Intent it = new Intent(getContext(), PublishMatchActivity.class);
            startActivity(it);
        }
    }
}
