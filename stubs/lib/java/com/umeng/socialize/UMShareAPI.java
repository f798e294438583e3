/*
 * Stand-in for the share and sign-in SDK (com.umeng.socialize), written for this project from
 * the calls its code makes. Not the SDK's own source. The sign-in service is not rebuilt: no
 * client app is ever installed, and a sign-in answers a fixed test identity per platform.
 *
 * Test identities given by getPlatformInfo (map keys uid, name, iconurl, gender):
 *   WEIXIN  uid "test-weixin-uid-0001"  name "微信测试用户"  iconurl ""  gender "男"
 *   QQ      uid "test-qq-uid-0002"      name "QQ测试用户"    iconurl ""  gender "女"
 *   SINA    uid "test-sina-uid-0003"    name "微博测试用户"  iconurl ""  gender "男"
 * iconurl is empty: there is no picture service behind the stand-in, and an empty avatar makes
 * the app show its own default one. WEIXIN_CIRCLE is a share target only; signing in with it
 * ends in onError.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** The action that getPlatformInfo reports to UMAuthListener. */
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null)
            instance = new UMShareAPI();
        return instance;
    }

    /** No platform's client app is installed here: always false. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    /** Results that a client app would hand back; no client runs here, so there are none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Signs in with the platform and reads the account's profile: the listener is told
     * onStart(platform), then onComplete(platform, ACTION_GET_PROFILE, profile) with the
     * platform's test identity (see the top of this file), both at once on the calling thread.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null)
            return;
        listener.onStart(platform);
        Map<String, String> profile = new HashMap<>();
        switch (platform) {
            case WEIXIN:
                profile.put("uid", "test-weixin-uid-0001");
                profile.put("name", "微信测试用户");
                profile.put("gender", "男");
                break;
            case QQ:
                profile.put("uid", "test-qq-uid-0002");
                profile.put("name", "QQ测试用户");
                profile.put("gender", "女");
                break;
            case SINA:
                profile.put("uid", "test-sina-uid-0003");
                profile.put("name", "微博测试用户");
                profile.put("gender", "男");
                break;
            default:
                listener.onError(platform, ACTION_GET_PROFILE,
                        new Throwable("sign-in not offered for " + platform));
                return;
        }
        profile.put("iconurl", "");
        listener.onComplete(platform, ACTION_GET_PROFILE, profile);
    }
}
