/*
 * App-wide settings data with helpers that parse the city field as JSON and build the app banner
 * URL. Nested classes hold partners, preset option lists and QR code values.
 */
package com.drarivel.pomegranate.entity;

import com.drarivel.pomegranate.utils.CommonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends BaseEntity {
    public String address;
    public String copyright;
    public String phone;
    public String about;
    /**
     * Typed as Object and read through toString in getCity.
     */
    public Object city;
    public String organizer_instruction;
    public List<Partners> partners;
    public Preset preset;
    public Object web;
    public String register_agreement;
    public String version;
    public Object ad;
    public Map url_base;
    public Map app;
    public Qrcodes qrcodes;

    /**
     * Parses city's string form as a JSON object. On a parse error it prints the stack trace and
     * returns null, so callers must handle null.
     */
    public JSONObject getCity() {
        JSONObject js = null;
        try {
            js = new JSONObject(city.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public String getAppBanner() {
        // The app map must hold a banner entry, or toString fails.
        return CommonUtil.dealUrl(app.get("banner").toString());
    }

    class Partners {
        public String link;
        public String icon;
        public String name;
    }

    /**
     * Preset option lists: id types, sport types, race types and tags.
     */
    public class Preset {
        public List<String> id_type;
        public Map sport_type;
        public List<String> race_type;
        public List<String> tags;
    }

    class Qrcodes {
        public String iphone;
        public String android;
        public String website;
        public String wechat;
    }
}
