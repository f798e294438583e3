/*
 * Stand-in for the share and sign-in SDK (com.umeng.socialize), written for this project from
 * the calls its code makes. Not the SDK's own source. The share and sign-in service itself is
 * not rebuilt; see ShareAction and UMShareAPI for what the stand-in answers.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Told how a sign-in goes: onStart first, then one of onComplete, onError, onCancel.
 * action says what was asked (UMShareAPI.ACTION_GET_PROFILE for getPlatformInfo).
 */
public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    /** data: the account's profile; keys uid, name, iconurl, gender (see UMShareAPI). */
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
