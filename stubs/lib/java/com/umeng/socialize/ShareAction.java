/*
 * Stand-in for the share and sign-in SDK (com.umeng.socialize), written for this project from
 * the calls its code makes. Not the SDK's own source. The share service is not rebuilt:
 * open() shows no share board, and every share fails because no client app is installed.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * One share: what is shared (withMedia), the platforms offered (setDisplayList), who is told the
 * outcome (setCallback).
 *
 * open(): no board is shown; the first platform of the display list counts as the chosen entry.
 * With a board click callback that callback is told of the choice (and starts the share itself),
 * otherwise the share starts on that platform.
 * share(): the callback is told onStart(platform), then onError(platform, "no client installed"),
 * both at once on the calling thread. Nothing is sent anywhere.
 */
public class ShareAction {

    private final Activity activity;
    private Object media;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /** Starts the share on the platform set with setPlatform: it starts, then fails. */
    public void share() {
        if (callback == null)
            return;
        callback.onStart(platform);
        callback.onError(platform, new Throwable("no client installed"));
    }

    /** Stands for showing the board and the user picking its first entry. */
    public void open() {
        SHARE_MEDIA chosen = displayList.length > 0 ? displayList[0] : SHARE_MEDIA.WEIXIN;
        if (boardListener != null) {
            boardListener.onclick(new SnsPlatform(chosen), chosen);
        } else {
            setPlatform(chosen);
            share();
        }
    }
}
