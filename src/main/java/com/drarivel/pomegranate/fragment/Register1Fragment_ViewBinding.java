/*
 * Binds a Register1Fragment to its layout. The constructor stores seven views in the fragment's
 * fields and attaches debounced click listeners to five views, which forward to ageClick,
 * heightClick, weightClick, cityClick and nextStepClick. unbind clears the fields and detaches
 * those listeners, and it throws if called a second time.
 */
package com.drarivel.pomegranate.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarivel.pomegranate.R;

public class Register1Fragment_ViewBinding implements Unbinder {
  private Register1Fragment target;

  /**
   * Held only so unbind can detach the tvAge listener; each view field below does the same for its
   * view.
   */
  private View view2131230968;

  private View view2131230999;

  private View view2131231045;

  private View view2131230985;

  private View view2131230759;

  @UiThread
  public Register1Fragment_ViewBinding(final Register1Fragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvAge, "field 'tvAge' and method 'ageClick'");
    target.tvAge = Utils.castView(view, R.id.tvAge, "field 'tvAge'", TextView.class);
    view2131230968 = view;
    // ageClick, heightClick and weightClick take no view, so the clicked view is dropped;
    // cityClick and nextStepClick receive it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvHeight, "field 'tvHeight' and method 'heightClick'");
    target.tvHeight = Utils.castView(view, R.id.tvHeight, "field 'tvHeight'", TextView.class);
    view2131230999 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.heightClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvWeight, "field 'tvWeight' and method 'weightClick'");
    target.tvWeight = Utils.castView(view, R.id.tvWeight, "field 'tvWeight'", TextView.class);
    view2131231045 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.weightClick();
      }
    });
    // sGender, tvWoman and tvMan are looked up only as fields; the fragment sets their behaviour
    // itself.
    target.sGender = Utils.findRequiredViewAsType(source, R.id.sGender, "field 'sGender'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.tvCity, "field 'tvCity' and method 'cityClick'");
    target.tvCity = Utils.castView(view, R.id.tvCity, "field 'tvCity'", TextView.class);
    view2131230985 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cityClick(p0);
      }
    });
    target.tvWoman = Utils.findRequiredViewAsType(source, R.id.tvWoman, "field 'tvWoman'", TextView.class);
    target.tvMan = Utils.findRequiredViewAsType(source, R.id.tvMan, "field 'tvMan'", TextView.class);
    // btnNext has no field; the view is found only to attach the listener.
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'nextStepClick'");
    view2131230759 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextStepClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled before the fields are cleared, so a repeated call reaches the exception.
    Register1Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAge = null;
    target.tvHeight = null;
    target.tvWeight = null;
    target.sGender = null;
    target.tvCity = null;
    target.tvWoman = null;
    target.tvMan = null;

    // Listeners are removed because each one holds the fragment.
    view2131230968.setOnClickListener(null);
    view2131230968 = null;
    view2131230999.setOnClickListener(null);
    view2131230999 = null;
    view2131231045.setOnClickListener(null);
    view2131231045 = null;
    view2131230985.setOnClickListener(null);
    view2131230985 = null;
    view2131230759.setOnClickListener(null);
    view2131230759 = null;
  }
}
