package com.drarivel.pomegranate;

import android.text.TextUtils;

import com.drarivel.pomegranate.entity.Match;
import com.drarivel.pomegranate.entity.Setting;
import com.drarivel.pomegranate.entity.User;
import com.drarivel.pomegranate.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 全局数据：配置、全部赛事、登录凭证与当前用户，各界面共用。
 */
public class AppConfig {
    private static final String KEY_LOGIN_USER = "LOGIN_USER";

    /**
     * Sort keys of sortMatchs/filterMatch, as MainMatchFragment uses them.
     */
    private static final int SORT_DATE = 0;
    private static final int SORT_BRAINPOWER = 1;
    private static final int SORT_HOT = 2;

    //common/setting 的配置
    private static Setting setting;
    //全部赛事 (common/search_race)
    private static List<Match> matchs = new ArrayList<>();
    //登录凭证 (token, userid)
    private static User loginUser;
    //当前用户资料 (common/me)
    private static User user;
    //运动爱好: 名称 -> 图标
    private static LinkedHashMap<String, Integer> sports;

    public static Setting getSetting() {
        return setting;
    }

    public static void setSetting(Setting setting) {
        AppConfig.setting = setting;
    }

    /**
     * Never null: an empty list until the races are loaded.
     */
    public static List<Match> getMatchs() {
        return matchs;
    }

    public static void setMatchs(List<Match> matchs) {
        AppConfig.matchs = matchs == null ? new ArrayList<Match>() : matchs;
    }

    /**
     * The token holder, read back from the preferences after a restart. Null when nobody is
     * logged in.
     */
    public static User getLoginUser() {
        if (loginUser == null) {
            loginUser = PreferenceUtil.getObject(KEY_LOGIN_USER, User.class);
        }
        return loginUser;
    }

    /**
     * Kept in memory and stored under "LOGIN_USER"; null (logout) clears the stored one too.
     */
    public static void setLoginUser(User loginUser) {
        AppConfig.loginUser = loginUser;
        PreferenceUtil.putObject(KEY_LOGIN_USER, loginUser);
    }

    public static User getUser() {
        return user;
    }

    public static void setUser(User user) {
        AppConfig.user = user;
    }

    /**
     * Sport names in display order, each with its icon.
     */
    public static LinkedHashMap<String, Integer> getSports() {
        if (sports == null) {
            sports = new LinkedHashMap<>();
            sports.put("跑步", R.drawable.ic_sport_run);
            sports.put("骑行", R.drawable.ic_sport_bike);
            sports.put("游泳", R.drawable.ic_sport_swim);
            sports.put("徒步", R.drawable.ic_sport_hike);
            sports.put("登山", R.drawable.ic_sport_climb);
            sports.put("铁人三项", R.drawable.ic_sport_triathlon);
            sports.put("篮球", R.drawable.ic_sport_basketball);
            sports.put("足球", R.drawable.ic_sport_football);
            sports.put("羽毛球", R.drawable.ic_sport_badminton);
            sports.put("网球", R.drawable.ic_sport_tennis);
            sports.put("瑜伽", R.drawable.ic_sport_yoga);
            sports.put("健身", R.drawable.ic_sport_fitness);
        }
        return sports;
    }

    /**
     * A sorted copy of all races; the shared list keeps its order.
     * 0 date: latest start first; 1 brainpower: highest recommendation first; 2 hot: most
     * favourites first. Ties keep the server's order.
     */
    public static List<Match> sortMatchs(int sort) {
        List<Match> list = new ArrayList<>(getMatchs());
        sort(list, sort);
        return list;
    }

    /**
     * Races of the given type in the given city, sorted as sortMatchs. An empty or null type or
     * city sets no limit. A city that is a province of the setting's city list (what the city
     * picker reports for "不限") takes every race in that province's cities.
     */
    public static List<Match> filterMatch(String type, String city, int sort) {
        List<String> cities = null;
        if (!TextUtils.isEmpty(city)) {
            cities = new ArrayList<>();
            cities.add(city);
            JSONObject all = setting == null ? null : setting.getCity();
            JSONArray ja = all == null || "热门".equals(city) ? null : all.optJSONArray(city);
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    cities.add(ja.optString(i));
                }
            }
        }
        List<Match> list = new ArrayList<>();
        for (Match m : getMatchs()) {
            if (!TextUtils.isEmpty(type) && !type.equals(m.race_type)) {
                continue;
            }
            if (cities != null && !cities.contains(m.city)) {
                continue;
            }
            list.add(m);
        }
        sort(list, sort);
        return list;
    }

    private static void sort(List<Match> list, final int sort) {
        Collections.sort(list, new Comparator<Match>() {
            @Override
            public int compare(Match o1, Match o2) {
                switch (sort) {
                    case SORT_BRAINPOWER:
                        return Integer.compare(o2.recommendation, o1.recommendation);
                    case SORT_HOT:
                        return Integer.compare(favCount(o2), favCount(o1));
                    case SORT_DATE:
                    default:
                        return Long.compare(o2.date_start, o1.date_start);
                }
            }
        });
    }

    private static int favCount(Match m) {
        return m.fav_user == null ? 0 : m.fav_user.size();
    }

    /**
     * A file of that name in the app's cache dir, for compressed images before upload. The name
     * may start with "/".
     */
    public static File getTempImageFile(String name) {
        File dir = App.context.getExternalCacheDir();
        if (dir == null) {
            dir = App.context.getCacheDir();
        }
        dir.mkdirs();
        return new File(dir, name);
    }
}
