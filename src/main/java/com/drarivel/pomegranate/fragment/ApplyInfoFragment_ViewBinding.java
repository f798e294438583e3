/*
 * Binds an ApplyInfoFragment to its inflated layout. The constructor looks up the cbMianze
 * checkbox and the llField container by id and stores them in the fragment's fields. It also
 * routes clicks on cbMianze and tvNext to mianzeClick and nextClick. References to the two clicked
 * views are kept so that unbind can detach their listeners and clear the fragment's fields, and
 * unbind may run only once per binding.
 */
package com.drarivel.pomegranate.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarivel.pomegranate.R;

public class ApplyInfoFragment_ViewBinding implements Unbinder {
  private ApplyInfoFragment target;

  private View cbMianzeView;
  private View tvNextView;

  @UiThread
  public ApplyInfoFragment_ViewBinding(final ApplyInfoFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cbMianze, "field 'cbMianze' and method 'mianzeClick'");
    target.cbMianze = Utils.castView(view, R.id.cbMianze, "field 'cbMianze'", CheckBox.class);
    cbMianzeView = view;
    // DebouncingOnClickListener drops further taps that arrive before the main loop has cycled
    // after the previous one, so a quick double tap calls mianzeClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mianzeClick();
      }
    });
    target.llField = Utils.findRequiredViewAsType(source, R.id.llField, "field 'llField'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tvNext, "method 'nextClick'");
    tvNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ApplyInfoFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbMianze = null;
    target.llField = null;

    cbMianzeView.setOnClickListener(null);
    cbMianzeView = null;
    tvNextView.setOnClickListener(null);
    tvNextView = null;
  }
}
