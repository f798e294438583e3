/*
 * Base RxJava observer that shows a non-cancelable progress dialog from subscription until
 * completion or error. It logs each event and shows a toast on connection errors. When isDeal is
 * set, it also shows a toast for a failed HttpResult. The dialog exists only if a constructor
 * taking a Context was used. isDeal stays false unless a constructor taking the flag sets it, so
 * by default onNext only logs.
 */
package com.drarivel.pomegranate.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.utils.CommonUtil;
import com.drarivel.pomegranate.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 用于处理onSubscribe时显示Loading对话框，onComplete时隐藏Loading对话框
 * 用于显示错误toast等
 */

public abstract class MyObserver<T> implements Observer<T> {
    /**
     * 创建的Loading对话框
     */
    private ProgressDialog pd;
    /**
     * 是否统一处理返回结果的状态
     */
    private boolean isDeal;

    public MyObserver(){}

    /**
     * 统一处理返回结果状态
     * @param isDeal 是否进行统一处理
     */
    public MyObserver(boolean isDeal){this.isDeal = isDeal;}

    /**
     * 创建Loading对话框
     * @param context 创建所用Context
     * @param message 对话框默认显示消息
     */
    public MyObserver(Context context, String message){
        // The dialog is built here but shown later, in onSubscribe. Being non-cancelable, it is
        // closed only by onComplete or onError.
        pd = new ProgressDialog(context);
        if(TextUtils.isEmpty(message))
            pd.setMessage("请稍候...");
        else
            pd.setMessage(message);
        pd.setCancelable(false);
    }

    /**
     * 同时统一处理返回结果状态并创建Loading对话框
     * @param isDeal 是否进行统一处理
     * @param context 创建所用Context
     * @param message 对话框默认显示消息
     */
    public MyObserver(boolean isDeal, Context context, String message) {
        // this() must come first, so the dialog is built before the flag is set.
        this(context, message);
        this.isDeal = isDeal;
    }

    /**
     * 显示loading对话框
     */
    @Override
    public void onSubscribe(Disposable d) {
        LogUtil.i("-------------onSubscribe------------");
        if(pd != null)
            pd.show();
    }

    /**
     * 显示错误toast
     */
    @Override
    public void onNext(T res) {
        LogUtil.i("-------------result: " + res);
        // The instanceof check lets the same observer serve streams whose items are not an
        // HttpResult; those items are only logged.
        if(isDeal && res instanceof HttpResult){
            HttpResult hr = ((HttpResult) res);
            // A non-zero errcode marks failure. The server's error text is shown when present,
            // otherwise a fallback with the code: errcode 5 with an empty error shows "错误: 5".
            if(hr.errcode != 0){
                if(!TextUtils.isEmpty(hr.error)){
                    CommonUtil.showToast(hr.error);
                }else{
                    CommonUtil.showToast("错误: " + hr.errcode);
                }
            }
        }
    }

    /**
     * 连接错误
     */
    @Override
    public void onError(Throwable e) {
        LogUtil.w("-------------onError-------------");
        if(pd != null)
            pd.dismiss();
        LogUtil.w(e);
        // Every throwable, whether a network or a decoding failure, ends in the same connect_error
        // toast.
        CommonUtil.showToast(R.string.connect_error);
    }

    /**
     * 隐藏loading
     */
    @Override
    public void onComplete() {
        LogUtil.i("-------------onComplete-------------");
        if(pd != null)
            pd.dismiss();
    }
}
