/*
 * Binds an ApplyPayFragment to its inflated layout. The constructor finds tvGroup, tvFee, tvOrder
 * and the two pay checkboxes by id and assigns them to the fragment's fields. It sends clicks on
 * cbAliPay, cbWechatPay and tvPay to aliPayClick, WechatPayClick and payClick. Each required
 * lookup throws with the quoted description if the id is absent or the view has the wrong type.
 * The three clicked views are held so that unbind can remove their listeners, and unbind nulls the
 * fragment's fields and may be called only once.
 */
package com.drarivel.pomegranate.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarivel.pomegranate.R;

public class ApplyPayFragment_ViewBinding implements Unbinder {
  private ApplyPayFragment target;

  private View cbAliPayView;
  private View cbWechatPayView;
  private View tvPayView;

  @UiThread
  public ApplyPayFragment_ViewBinding(final ApplyPayFragment target, View source) {
    this.target = target;

    View view;
    target.tvGroup = Utils.findRequiredViewAsType(source, R.id.tvGroup, "field 'tvGroup'", TextView.class);
    target.tvFee = Utils.findRequiredViewAsType(source, R.id.tvFee, "field 'tvFee'", TextView.class);
    // The checkbox is both a field and a click source, so a single lookup is cast for the field
    // and reused for the listener.
    view = Utils.findRequiredView(source, R.id.cbAliPay, "field 'cbAliPay' and method 'aliPayClick'");
    target.cbAliPay = Utils.castView(view, R.id.cbAliPay, "field 'cbAliPay'", CheckBox.class);
    cbAliPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aliPayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cbWechatPay, "field 'cbWechatPay' and method 'WechatPayClick'");
    target.cbWechatPay = Utils.castView(view, R.id.cbWechatPay, "field 'cbWechatPay'", CheckBox.class);
    cbWechatPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.WechatPayClick();
      }
    });
    target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tvOrder, "field 'tvOrder'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvPay, "method 'payClick'");
    tvPayView = view;
    // payClick receives the tapped view, unlike the two checkbox handlers, which take no
    // arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.payClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ApplyPayFragment target = this.target;
    // A cleared target means unbind already ran, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGroup = null;
    target.tvFee = null;
    target.cbAliPay = null;
    target.cbWechatPay = null;
    target.tvOrder = null;

    cbAliPayView.setOnClickListener(null);
    cbAliPayView = null;
    cbWechatPayView.setOnClickListener(null);
    cbWechatPayView = null;
    tvPayView.setOnClickListener(null);
    tvPayView = null;
  }
}
