/*
 * Stand-in for the share and sign-in SDK (com.umeng.socialize), written for this project from
 * the calls its code makes. Not the SDK's own source. The share and sign-in service itself is
 * not rebuilt; see ShareAction and UMShareAPI for what the stand-in answers.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Told how a share goes: onStart first, then one of onResult, onError, onCancel. */
public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
