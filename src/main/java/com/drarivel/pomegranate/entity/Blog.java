/*
 * Blog post data with accessors. They run the poster and avatar through CommonUtil.dealUrl, fall
 * back to a bundled default avatar, format the update date, and pull image URLs out of the content
 * once.
 */
package com.drarivel.pomegranate.entity;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.utils.CommonUtil;

import java.util.List;

public class Blog extends BaseEntity {
    public String id;
    public String title;
    public String poster;
    public String content;
    /**
     * Private and filled lazily by getImgs rather than read directly from the data.
     */
    private List<String> imgs;
    public long update_date;
    public String user;
    public String user_nickname;
    public String user_avator;
    public String user_gender;
    public String race;
    public int recommendation;
    public List<String> fav_user;
    public String status;
    public int share_count;

    public String getPoster() {
        return CommonUtil.dealUrl(poster);
    }

    /**
     * The default avatar when the author has none, as Comment.getUserAvator.
     */
    public String getUserAvator() {
        return TextUtils.isEmpty(user_avator) ? "drawable://" + R.mipmap.img_default_avatar : CommonUtil.dealUrl(user_avator);
    }

    public CharSequence getDate() {
        // Formats the epoch-millisecond update_date as year-month-day in the device's time zone.
        return DateFormat.format("yyyy-MM-dd", update_date);
    }

    @Override
    public long longDate() {
        return update_date;
    }

    /**
     * The extracted list is cached on the first call. Later edits to content are not reflected
     * unless imgs is reset to null.
     */
    public List<String> getImgs() {
        if (imgs == null) {
            imgs = CommonUtil.filterImg(content);
        }
        return imgs;
    }
}
