package com.drarivel.pomegranate.fragment;

import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivel.pomegranate.AppConfig;
import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.ServerTest;
import com.drarivel.pomegranate.activity.ApplyActivity;
import com.drarivel.pomegranate.entity.Apply;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.applies;
import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.click;
import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.field;
import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.open;
import static com.drarivel.pomegranate.fragment.ApplyInfoFragmentTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The payment step. The payment SDKs are the real ones: here Alipay answers at once without
 * paying and WeChat is not installed, so no order is ever paid.
 */
public class ApplyPayFragmentTest extends ServerTest {

    /** The form of r6 sent with the family group: the payment step of its order. */
    private static ApplyActivity payStep() throws Exception {
        ApplyActivity a = open("r6");
        ((Spinner) field(a, "group")).setSelection(1);
        click(a.findViewById(R.id.cbMianze));
        submit(a);
        waitFor(() -> true);
        return a;
    }

    private static String orderNo(Apply ap) {
        return (String) ap.pay.get("order_no");
    }

    @Test
    public void alipayShowsOrderAndFailsUnpaid() throws Exception {
        ApplyActivity a = payStep();
        Apply ap = applies().get(0);
        assertEquals("r6", ap.race);
        assertEquals("家庭(2大1小)", ((TextView) a.findViewById(R.id.tvGroup)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.tvFee)).getText().toString().matches("\\D*60\\.00"));
        assertEquals("订单号: " + orderNo(ap), ((TextView) a.findViewById(R.id.tvOrder)).getText().toString());
        assertTrue(((CheckBox) a.findViewById(R.id.cbAliPay)).isChecked());

        click(a.findViewById(R.id.tvPay));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        ap = applies().get(0);
        assertEquals("unpaid", ap.status);
        assertEquals("unpaid", ap.pay.get("status"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void wechatCreatesOrderSendsRequestAndStaysUnpaid() throws Exception {
        ApplyActivity a = payStep();
        CheckBox ali = a.findViewById(R.id.cbAliPay);
        CheckBox wechat = a.findViewById(R.id.cbWechatPay);
        click(wechat);
        assertFalse(ali.isChecked());
        assertTrue(wechat.isChecked());
        // a second tap keeps the choice (the two boxes act as one choice)
        click(wechat);
        assertTrue(wechat.isChecked());

        click(a.findViewById(R.id.tvPay));
        waitFor(() -> applies().get(0).pay != null);
        Apply ap = applies().get(0);
        assertTrue(((String) ap.pay.get("prepay_id")).startsWith("wx"));
        assertEquals("unpaid", ap.status);
    }

    @Test
    public void refusedPaymentShowsServerError() throws Exception {
        ApplyActivity a = payStep();
        AppConfig.getLoginUser().token = "expired-token";
        click(a.findViewById(R.id.tvPay));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效, 请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
