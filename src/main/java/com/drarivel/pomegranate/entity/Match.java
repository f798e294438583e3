/*
 * Match (race) data with display helpers. They build the banner URL and title, format creation,
 * race and application dates, and count days since the start. A static helper selects the matches
 * the logged-in user has favorited.
 */
package com.drarivel.pomegranate.entity;

import android.text.format.DateFormat;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Match extends BaseEntity {
    public String id;
    public Map title;
    public String race_type;
    public String address;
    public String info;
    public List<Map> trend;
    public Map banner;
    public int rate;
    public int share_count;
    public String owner;
    public String status;
    public List<String> fav_user;
    public Long create_date;
    public long date_start;
    public long date_end;
    public int recommendation;
    public int applyCount;
    public Map question;
    public String city;
    public List<Album> album;
    public String detail;
    public Map apply;

    public String getBannerUrl() {
        // The banner map must hold an app_list entry, or toString fails.
        return CommonUtil.dealUrl(banner.get("app_list").toString());
    }

    public String getTitle() {
        // The title map must hold name; prefix is concatenated as-is.
        return title.get("prefix") + title.get("name").toString();
    }

    public CharSequence getCreateDate() {
        // create_date is a boxed Long and is unboxed here, as it is in longDate.
        return DateFormat.format("yyyy-MM-dd", create_date);
    }

    /**
     * The end date is shortened against the start date. Same day: only the start is shown. Same
     * year and month: the end keeps only the day, e.g. 2018年05月01日 ~ 03日. Same year only: the end
     * drops the year, e.g. 2018年05月30日 ~ 06月02日. Otherwise both dates are shown in full.
     */
    public CharSequence getRaceDate() {
        CharSequence s1 = DateFormat.format("yyyy年MM月dd日", date_start);
        CharSequence s2 = DateFormat.format("yyyy年MM月dd日", date_end);
        if (!s1.equals(s2)) {
            // The format is 11 characters long. Index 8 is where the day begins, and index 5 is
            // where the month begins.
            if (s1.subSequence(0, 8).equals(s2.subSequence(0, 8))) {
                s1 = s1 + " ~ " + s2.subSequence(8, s2.length());
            } else if (s1.subSequence(0, 4).equals(s2.subSequence(0, 4))) {
                s1 = s1 + " ~ " + s2.subSequence(5, s2.length());
            } else {
                s1 = s1 + " ~ " + s2;
            }
        }
        return s1;
    }

    public CharSequence getApplyDate() {
        CharSequence s1;
        // The apply map stores numbers as Double, so values are unboxed as double and then
        // narrowed to long milliseconds. A start of 0 means no application window is set.
        long apply_start = ((double) apply.get("date_apply_start")==0)?0:(long) (double) apply.get("date_apply_start");
        if (apply_start == 0) {
            // Fixed placeholder text is shown when there is no application start.
            s1 = "尚未确定";
        } else {
            s1 = DateFormat.format("yyyy-MM-dd HH:mm", apply_start);
            // The end is formatted only when a start exists, so date_apply_end is read only in
            // this branch.
            CharSequence s2 = DateFormat.format("yyyy-MM-dd HH:mm", (long) (double) apply.get("date_apply_end"));
            s1 = s1 + " ~ " + s2;
        }
        return s1;
    }

    /**
     * Returns null when no user is logged in. Otherwise it returns the cached matches whose
     * fav_user list contains the current user's id. The break adds each match at most once, even
     * if the id appears twice.
     */
    public static List<Match> getCollectMatchs() {
        List<Match> myMatchs = null;
        if (AppConfig.getUser() != null) {
            myMatchs = new ArrayList<>();
            List<Match> tmpRaces = AppConfig.getMatchs();
            for (Match m : tmpRaces) {
                for (String id : m.fav_user) {
                    if (id.equals(AppConfig.getUser().id)) {
                        myMatchs.add(m);
                        break;
                    }
                }
            }
        }
        return myMatchs;
    }

    @Override
    public long longDate() {
        return create_date;
    }

    public int getDifferDay() {
        // Whole days from date_start to now. Division truncates toward zero, so 36 hours after the
        // start gives 1, and any start less than a day ahead gives 0.
        return (int) ((System.currentTimeMillis() - date_start) / (1000 * 60 * 60 * 24));
    }
}
