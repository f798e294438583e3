/*
 * Drives the payment step of an application in Robolectric. payStep opens the r6 form, picks the
 * second group, ticks the disclaimer box and submits, leaving the activity on its payment screen.
 * Each test then taps the pay button and checks the toasts, dialogs, activity state and the apply
 * records returned by applies(). For WeChat, fromWechat builds the reply intent itself and starts
 * WXPayEntryActivity with it, so the answer reaches the payment screen already open.
 */
package com.drarivel.pomegranate.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.activity.ApplyActivity;
import com.drarivel.pomegranate.entity.Apply;
import com.drarivel.pomegranate.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.applies;
import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.click;
import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.field;
import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.open;
import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The payment step. The payment SDKs are the real ones: here Alipay answers at once without
 * paying and WeChat is not installed, so only the test hands in a paid WeChat answer.
 */
public class ApplyPayFragmentTest extends ServerTest {

    /** The form of r6 sent with the family group: the payment step of its order. */
    private static ApplyActivity payStep() throws Exception {
        // open, field, click and submit are shared with ApplyInfoFragmentTest; setSelection(1)
        // picks the second spinner entry, which the first test reads back as the family group of
        // two adults and one child.
        ApplyActivity a = open("r6");
        ((Spinner) field(a, "group")).setSelection(1);
        // The disclaimer checkbox is ticked before submit so the form goes on to payment.
        click(a.findViewById(R.id.cbMianze));
        submit(a);
        // The condition is true at once, so only the waiting waitFor does before its check lets
        // the submit's work settle before the screen is read.
        waitFor(() -> true);
        return a;
    }

    private static String orderNo(Apply ap) {
        // Reads the order number from the apply's pay map, cast to String; it is null when the map
        // has no order_no entry.
        return (String) ap.pay.get("order_no");
    }

    @Test
    public void alipayShowsOrderAndFailsUnpaid() throws Exception {
        ApplyActivity a = payStep();
        // Takes the first apply returned, which the next assert checks is the r6 one payStep made.
        Apply ap = applies().get(0);
        assertEquals("r6", ap.race);
        assertEquals("家庭(2大1小)", ((TextView) a.findViewById(R.id.tvGroup)).getText().toString());
        // The fee may carry any non-digit prefix, such as a currency sign, but must end in 60.00;
        // because of \D*, "160.00" would not match.
        assertTrue(((TextView) a.findViewById(R.id.tvFee)).getText().toString().matches("\\D*60\\.00"));
        assertEquals("订单号: " + orderNo(ap), ((TextView) a.findViewById(R.id.tvOrder)).getText().toString());
        // Alipay is the method already chosen when the screen opens.
        assertTrue(((CheckBox) a.findViewById(R.id.cbAliPay)).isChecked());

        click(a.findViewById(R.id.tvPay));
        // Waits for any toast at all, then checks that it is the failure text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Fetched again so that the status checked is the one stored after the failed attempt;
        // both the apply and its pay entry stay unpaid.
        ap = applies().get(0);
        assertEquals("unpaid", ap.status);
        assertEquals("unpaid", ap.pay.get("status"));
        // The payment screen stays open after a failed payment.
        assertFalse(a.isFinishing());
    }

    @Test
    public void wechatSendsRequestAndReportsItsAnswer() throws Exception {
        ApplyActivity a = payStep();
        CheckBox ali = a.findViewById(R.id.cbAliPay);
        CheckBox wechat = a.findViewById(R.id.cbWechatPay);
        // Choosing WeChat unticks Alipay.
        click(wechat);
        assertFalse(ali.isChecked());
        assertTrue(wechat.isChecked());
        // a second tap keeps the choice (the two boxes act as one choice)
        click(wechat);
        assertTrue(wechat.isChecked());

        click(a.findViewById(R.id.tvPay));
        // Waits until the apply has a pay entry before reading the prepay id from it.
        waitFor(() -> applies().get(0).pay != null);
        Apply ap = applies().get(0);
        // A WeChat prepay id exists, but the apply stays unpaid until an answer comes back.
        assertTrue(((String) ap.pay.get("prepay_id")).startsWith("wx"));
        assertEquals("unpaid", ap.status);

        // WeChat answers: cancelled, then (only a test can pay) paid
        Dialog shown = ShadowDialog.getLatestDialog();
        // A cancelled answer shows the failure toast and finishes the entry activity, and no new
        // dialog appears: the latest dialog is still the one captured before.
        WXPayEntryActivity failed = fromWechat(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
        assertSame(shown, ShadowDialog.getLatestDialog());
        // A success answer also finishes the entry activity, and the payment screen then shows its
        // success dialog.
        assertTrue(fromWechat(BaseResp.ErrCode.ERR_OK).isFinishing());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        // AlertDialog has no title getter, so the title is read from appcompat's alertTitle view.
        assertEquals("支付成功", ((TextView) done.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Confirming the success dialog closes the payment screen.
        click(done.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(a.isFinishing());
    }

    /** Started as WeChat starts it: a PayResp in the extras, signed as the SDK checks. */
    private static WXPayEntryActivity fromWechat(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // toBundle writes the response fields, error code included, into the extras that the entry
        // activity reads back.
        resp.toBundle(extras);
        // content, the SDK level and the package each go into the intent and also into the call
        // whose result fills CHECK_SUM, so both places must use the same values.
        String content = "weixin://sendresp", wechat = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        Intent it = new Intent().putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, wechat)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, wechat));
        // setup takes the activity through create, start and resume, so it has handled the intent
        // before the caller checks toasts and dialogs.
        return Robolectric.buildActivity(WXPayEntryActivity.class, it).setup().get();
    }

    @Test
    public void refusedPaymentShowsServerError() throws Exception {
        ApplyActivity a = payStep();
        // With an unknown token the pay request is refused, and the login-expired message is
        // expected.
        AppConfig.getLoginUser().token = "expired-token";
        click(a.findViewById(R.id.tvPay));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效, 请重新登录", ShadowToast.getTextOfLatestToast());
        // Exactly one toast: the server error is not followed by a second, generic payment-failure
        // toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
