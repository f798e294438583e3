/*
 * Butter Knife binding for MainMatchFragment. The constructor looks up views in the given root,
 * assigns the fragment's recyclerView and tvLocation fields, and attaches click listeners that
 * forward to the fragment's handler methods. It keeps each clicked view so that unbind can detach
 * the listeners and clear the fragment's fields. unbind works once and throws if called again.
 */
package com.drarivel.pomegranate.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarivel.pomegranate.R;

public class MainMatchFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  private MainMatchFragment target;

  /**
   * Kept only so unbind can remove the listener from each view.
   */
  private View tvLocationView;
  private View ivCalendarView;
  private View ivSearchView;
  private View tvCategoryView;
  private View tvSortView;
  private View ivAddMatchView;

  @UiThread
  public MainMatchFragment_ViewBinding(final MainMatchFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the given description if the view is missing or is not a
    // RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tvLocation, "field 'tvLocation' and method 'locationClick'");
    target.tvLocation = Utils.castView(view, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    tvLocationView = view;
    // Butter Knife's DebouncingOnClickListener suppresses rapid repeat clicks across these
    // listeners, so a quick double tap does not open two popups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to TextView to match locationClick's parameter, and
        // fails with a message naming both methods if the cast does not hold.
        target.locationClick(Utils.castParam(p0, "doClick", 0, "locationClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCalendar, "method 'calendarClick'");
    ivCalendarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.calendarClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSearch, "method 'searchClick'");
    ivSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCategory, "method 'categoryClick'");
    tvCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.categoryClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSort, "method 'sortClick'");
    tvSortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortClick(Utils.castParam(p0, "doClick", 0, "sortClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ivAddMatch, "method 'publishMatchClick'");
    ivAddMatchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // publishMatchClick takes no parameters, so the clicked view is not passed on.
        target.publishMatchClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainMatchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views, so a second call hits the check above and throws.
    this.target = null;

    target.recyclerView = null;
    target.tvLocation = null;

    tvLocationView.setOnClickListener(null);
    tvLocationView = null;
    ivCalendarView.setOnClickListener(null);
    ivCalendarView = null;
    ivSearchView.setOnClickListener(null);
    ivSearchView = null;
    tvCategoryView.setOnClickListener(null);
    tvCategoryView = null;
    tvSortView.setOnClickListener(null);
    tvSortView = null;
    ivAddMatchView.setOnClickListener(null);
    ivAddMatchView = null;
  }
}
