/*
 * Opens the Umeng share board for a web link, offered to WeChat, WeChat Moments, QQ and Sina
 * Weibo. Each overload builds a UMWeb with a title, a description and an optional thumbnail, then
 * opens it through a ShareAction. The first two overloads differ only in the thumbnail source, a
 * Bitmap or a string, and attach a fixed listener that shows a toast on success or failure. The
 * third takes the caller's listener and handles board clicks itself, blocking Sina when its client
 * is not installed.
 */
package com.drarivel.pomegranate.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * 分享工具类
 */

public class ShareUtil {
    public static void shareUrl(final Activity activity,
                                String url, String title, String description, Bitmap src){
        // The thumbnail is set only for a non-null bitmap, so a null src shares the link without
        // an image.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        if(src != null)
            web.setThumb(new UMImage(activity, src));
        web.setDescription(description);
        new ShareAction(activity).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(new UMShareListener() {
                    // onStart only logs. Success and failure each show a fixed toast.
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        LogUtil.w("onStart share" + share_media);
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        CommonUtil.showToast("分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        LogUtil.w("onError share" + share_media, throwable);
                        CommonUtil.showToast("分享失败");
                    }

                    // Cancelling is silent, with no toast or log.
                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .open();
    }

    public static void shareUrl(final Activity activity,
                                String url, String title, String description, String src){
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        // TextUtils.isEmpty treats both null and "" as absent, and either one leaves the link
        // without a thumbnail.
        if(!TextUtils.isEmpty(src))
            web.setThumb(new UMImage(activity, src));
        web.setDescription(description);
        new ShareAction(activity).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        LogUtil.w("onStart share" + share_media);
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        CommonUtil.showToast("分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        LogUtil.w("onError share" + share_media, throwable);
                        CommonUtil.showToast("分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .open();
    }

    public static void shareUrl(final Activity activity,
                                String url, String title, String description, String src,
                                UMShareListener listener){
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        if(!TextUtils.isEmpty(src))
            web.setThumb(new UMImage(activity, src));
        web.setDescription(description);
        // sa is final so the board click callback below can set the platform on it and start the
        // share.
        final ShareAction sa = new ShareAction(activity).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setCallback(listener);
        sa.setShareboardclickCallback(new ShareBoardlistener(){
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // Sina is refused with a toast when UMShareAPI reports that its client is not
                // installed. WeChat, Moments and QQ go straight to sharing without that check.
                if(share_media == SHARE_MEDIA.SINA &&
                        !UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.SINA)){
                    CommonUtil.showToast("请安装新浪客户端");
                }else {
                    // The platform must be set before share(), so the share goes to the target
                    // that was clicked.
                    sa.setPlatform(share_media);
                    sa.share();
                }
            }
        });
        // open() shows the board, and sharing starts from the click callback above.
        sa.open();
    }
}
