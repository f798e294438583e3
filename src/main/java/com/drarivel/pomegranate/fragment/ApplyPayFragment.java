/*
 * Shows an application order's group, fee and order number, and pays it through Alipay or WeChat
 * Pay. onActivityCreated reads the Order from the arguments and registers the WeChat API object
 * that weixinPay uses later. payClick asks the server for a payment order. On the Alipay path the
 * returned string goes to PayTask on a worker thread, and the result comes back through mHandler.
 * On the WeChat path the returned Order replaces order and is signed and sent by weixinPay.
 * Success ends in paid(), reached either from the handler on status 9000 or from an ApplyPayEvent,
 * and its dialog closes the activity.
 */
package com.drarivel.pomegranate.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.sina.helper.MD5;
import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.entity.HttpResult;
import com.drarivel.pomegranate.entity.Order;
import com.drarivel.pomegranate.entity.PayResult;
import com.drarivel.pomegranate.event.ApplyPayEvent;
import com.drarivel.pomegranate.net.MyObserver;
import com.drarivel.pomegranate.net.RHttp;
import com.drarivel.pomegranate.net.UserService;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.NumberFormat;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyPayFragment extends BaseFragment {

    @BindView(R.id.tvGroup)
    TextView tvGroup;
    @BindView(R.id.tvFee)
    TextView tvFee;
    @BindView(R.id.cbAliPay)
    CheckBox cbAliPay;
    @BindView(R.id.cbWechatPay)
    CheckBox cbWechatPay;
    @BindView(R.id.tvOrder)
    TextView tvOrder;

    /**
     * Holds the Order from the arguments until a WeChat order request succeeds, then the server's
     * Order, whose appid, partnerid and prepay_id weixinPay reads.
     */
    private Order order;
    private IWXAPI wxapi;

    @Override
    public int getLayout() {
        return R.layout.fragment_apply_pay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        wxapi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        wxapi.registerApp("YOUR_WECHAT_APP_ID");

        // The arguments must hold a Serializable Order under the key "order"; otherwise the cast
        // or the field reads below throw.
        order = (Order) getArguments().getSerializable("order");
        tvGroup.setText(order.group);
        // The fee is divided by 100 and formatted in the device locale's currency, so a fee of
        // 1250 shows as 12.50 with that locale's symbol.
        tvFee.setText(NumberFormat.getCurrencyInstance().format(order.fee / 100f));
        tvOrder.setText("订单号: " + order.order_no);
    }

    @OnClick(R.id.tvPay)
    public void payClick(View v) {
        // Any state other than Alipay checked, including neither box checked, takes the WeChat
        // branch.
        if (cbAliPay.isChecked()) {
            Map<String, String> params = new ArrayMap<>();
            params.put("apply", order.order_no);
            RHttp.serve(UserService.class).createAlipayOrder(AppConfig.getLoginUser().token, params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<HttpResult<String>>(true) {
                        @Override
                        public void onNext(HttpResult<String> res) {
                            super.onNext(res);
                            if (res.errcode == 0) {
                                // res.data is the order string passed to PayTask; a nonzero
                                // errcode stops here with no pay step.
                                aliPay(res.data);
                            }
                        }
                    });
        } else {
            Map<String, String> params = new ArrayMap<>();
            params.put("apply", order.order_no);
            RHttp.serve(UserService.class).createWechatOrder(AppConfig.getLoginUser().token, params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<HttpResult<Order>>(true) {
                        @Override
                        public void onNext(HttpResult<Order> res) {
                            super.onNext(res);
                            if (res.errcode == 0) {
                                // The response replaces the Order from the arguments, so weixinPay
                                // must run after this assignment to read the server's prepay
                                // fields.
                                order = res.data;
                                weixinPay();
                            }
                        }
                    });
        }
    }

    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by payV2; only SDK_PAY_FLAG messages carry it,
                    // and other what values are ignored.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paid();
                    } else {
                        Toast.makeText(getContext(), "支付失败",
                                Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void paid() {
        new AlertDialog.Builder(getContext())
                .setTitle("支付成功")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    /**
     * WeChat Pay's result (WXPayEntryActivity) answers as Alipay's 9000 does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApplyPayEvent e) {
        paid();
    }

    /**
     * payV2 blocks until the Alipay flow returns, so each call runs it on a new thread and posts
     * the result map through mHandler instead of touching the UI itself.
     */
    void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    void weixinPay() {
        PayReq req = new PayReq();
        req.appId = order.appid;
        req.partnerId = order.partnerid;
        req.prepayId = order.prepay_id;
        // nonceStr is the decimal text of a random double and timeStamp is the current time in
        // milliseconds; both feed the signature, so they must be set before signSource is built.
        req.nonceStr = Math.random() + "";
        req.timeStamp = System.currentTimeMillis() + "";
        req.packageValue = "Sign=WXPay";

        // Fields are joined in ascending key order (appid, noncestr, package, partnerid, prepayid,
        // timestamp) with the key appended last, and the MD5 hex digest is upper-cased; changing
        // any value or the order changes the sign.
        String signSource = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid=" + order.partnerid + "&prepayid=" + order.prepay_id + "&timestamp=" + req.timeStamp + "&key=YOUR_WECHAT_API_KEY";
        req.sign = MD5.hexdigest(signSource).toUpperCase();

        wxapi.sendReq(req);
    }

    @OnClick(R.id.cbAliPay)
    public void aliPayClick() {
        // The tap has already toggled this box, so forcing it back to checked and clearing the
        // other makes the pair a single choice that a second tap cannot deselect.
        cbAliPay.setChecked(true);
        cbWechatPay.setChecked(false);
    }

    @OnClick(R.id.cbWechatPay)
    public void WechatPayClick() {
        cbAliPay.setChecked(false);
        cbWechatPay.setChecked(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; payment results arrive through mHandler and onEvent
        // instead.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
