/*
 * Stand-in for the share and sign-in SDK (com.umeng.socialize), written for this project from
 * the calls its code makes. Not the SDK's own source. The share and sign-in service itself is
 * not rebuilt; see ShareAction and UMShareAPI for what the stand-in answers.
 */
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** One entry of the share board: the platform it stands for. */
public class SnsPlatform {

    public final SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        this.mPlatform = platform;
    }
}
