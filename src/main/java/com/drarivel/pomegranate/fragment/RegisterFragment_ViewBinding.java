/*
 * Attaches RegisterFragment's four input fields and its three click handlers to the inflated
 * layout, and releases all of them in unbind.
 */
package com.drarivel.pomegranate.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarivel.pomegranate.R;

public class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  private View cbAgreeView;

  private View btnNextView;

  private View tvCaptchaView;

  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
    target.etCaptcha = Utils.findRequiredViewAsType(source, R.id.etCaptcha, "field 'etCaptcha'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    // One lookup serves both as the cbAgree field and as the agreeClick target, so the checkbox
    // view is found once and then cast.
    view = Utils.findRequiredView(source, R.id.cbAgree, "field 'cbAgree' and method 'agreeClick'");
    target.cbAgree = Utils.castView(view, R.id.cbAgree, "field 'cbAgree'", CheckBox.class);
    cbAgreeView = view;
    // ButterKnife's debouncing listener ignores rapid repeat taps on each bound view, so a double
    // tap does not fire two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.agreeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'nextStepClick'");
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextStepClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCaptcha, "method 'captchaClick'");
    tvCaptchaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // captchaClick takes a TextView, so the clicked view is cast before the call. The cast
        // throws if the tvCaptcha id is ever put on a view that is not a TextView.
        target.captchaClick(Utils.castParam(p0, "doClick", 0, "captchaClick", 0, TextView.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFragment target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.etCaptcha = null;
    target.etPassword = null;
    target.cbAgree = null;

    // Each listener is removed so that no click handler keeps a reference to the fragment after
    // unbind.
    cbAgreeView.setOnClickListener(null);
    cbAgreeView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    tvCaptchaView.setOnClickListener(null);
    tvCaptchaView = null;
  }
}
