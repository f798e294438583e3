/*
 * Comment data plus helpers for the author avatar and for collecting the direct replies to this
 * comment from a flat list.
 */
package com.drarivel.pomegranate.entity;

import android.text.TextUtils;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论（留言）
 */
public class Comment extends BaseEntity {
    public String id;
    public String user;
    public String user_nickname;
    public String user_avator;
    public String user_gender;
    public long date;
    public String content;
    public String reply_to;
    public String race;
    public String blog;
    public String article;
    public int like_count;
    public int rate;
    public List<String> user_tags;
    public List<String> img;
    public String refer_content;

    public boolean user_applied;
    /**
     * Cache filled by getReplays; it stays null until the first call.
     */
    public List<Comment> replays;

    public String getUserAvator() {
        return TextUtils.isEmpty(user_avator) ? "drawable://" + R.mipmap.img_default_avatar : CommonUtil.dealUrl(user_avator);
    }

    /**
     * Collects comments whose reply_to equals this id. The result is cached on the first call, so
     * later calls return that list and ignore the list passed in.
     */
    public List<Comment> getReplays(List<Comment> comments) {
        if (replays == null) {
            replays = new ArrayList<>();
            // With no id nothing can reply to this comment, so an empty list is cached and
            // returned.
            if(id==null){
                return replays;
            }
            for (Comment c : comments) {
                // Calling equals on id, which is known to be non-null, means a null reply_to
                // simply fails the match.
                if (id.equals(c.reply_to)) {
                    replays.add(c);
                }
            }
        }
        return replays;
    }
}
