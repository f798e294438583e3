/*
 * Attaches Register2Fragment's view fields and its enter-button click handler to the inflated
 * layout, and detaches them again in unbind.
 */
package com.drarivel.pomegranate.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.BetterViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarivel.pomegranate.R;
import com.drarivel.pomegranate.widget.indicator.CirclePageIndicator;

public class Register2Fragment_ViewBinding implements Unbinder {
  private Register2Fragment target;

  private View btnEnterView;

  @UiThread
  public Register2Fragment_ViewBinding(final Register2Fragment target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing or the view has another type. A layout
    // mismatch therefore fails when the views are bound, instead of surfacing later as a null
    // field.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", BetterViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.pageIndicator, "field 'pageIndicator'", CirclePageIndicator.class);
    view = Utils.findRequiredView(source, R.id.btnEnter, "method 'enterClick'");
    btnEnterView = view;
    // ButterKnife's debouncing listener ignores rapid repeat taps, so a double tap does not send
    // two update requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Register2Fragment target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.pageIndicator = null;

    // Clearing the listener drops the anonymous listener's reference to the fragment.
    btnEnterView.setOnClickListener(null);
    btnEnterView = null;
  }
}
