/*
 * Account and profile data for a user, with login-type codes and an avatar accessor that falls
 * back to a bundled default image.
 */
package com.drarivel.pomegranate.entity;

import android.text.TextUtils;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.utils.CommonUtil;

import java.util.List;

public class User extends BaseEntity {

    /**
     * Codes stored in loginType, one per sign-in method.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_WEIXIN = 1;
    public static final int TYPE_QQ = 2;
    public static final int TYPE_WEIBO = 3;

    //登录类型
    public int loginType;
    //账号
    public String userid;
    public String uid;
    public String id;
    public String token;
    public String nickname;
    public String password;
    public String name;
    public String gender;
    public long birthday;
    public String phone;
    public String blood;
    public String id_type;
    public String id_number;
    public String id_img;
    public String fullname;
    public String urgency_phone;
    public String urgency_name;
    public String email;
    public String avator;
    public int age;
    public int height;
    public int weight;
    public String address;
    public int point;
    public int point_order;
    /**
     * Messages attached to the user's profile data.
     */
    public List<Message> message;
    public String country;
    public String city;
    public List<String> sports;

    public String getAvatar() {
        return TextUtils.isEmpty(avator) ? "drawable://" + R.mipmap.img_default_avatar : CommonUtil.dealUrl(avator);
    }
}
