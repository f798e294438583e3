/*
 * Connects a MainUserFragment to its inflated layout. The constructor looks up seven views by id
 * into the fragment's fields and attaches click listeners to seven views; each listener forwards
 * to one of the fragment's click methods. Each clickable view is also kept in a field of its own
 * so unbind can detach its listener, and unbind may run only once per binding.
 */
package com.drarivel.pomegranate.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarivel.pomegranate.R;

public class MainUserFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks this binding as already released.
   */
  private MainUserFragment target;

  /**
   * Kept only so unbind can remove the avatar's click listener; each view field below does the
   * same for its own view.
   */
  private View view2131230831;

  private View view2131231007;

  private View view2131231018;

  private View view2131231017;

  private View view2131231019;

  private View view2131231016;

  private View view2131231035;

  /**
   * Each required lookup throws if source lacks the id, naming the field or method in the message,
   * so a layout missing one of these ids fails here.
   */
  @UiThread
  public MainUserFragment_ViewBinding(final MainUserFragment target, View source) {
    this.target = target;

    View view;
    target.llBackBlur = Utils.findRequiredViewAsType(source, R.id.llBack, "field 'llBackBlur'", LinearLayout.class);
    // ivAvatar is both a field and a click target, so the view is found once, then cast for the
    // field and given a listener.
    view = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'avatarClick'");
    target.ivAvatar = Utils.castView(view, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    view2131230831 = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // then passes the clicked view to avatarClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avatarClick(p0);
      }
    });
    target.tvIntegrate = Utils.findRequiredViewAsType(source, R.id.tvIntegrate, "field 'tvIntegrate'", TextView.class);
    target.tvRanking = Utils.findRequiredViewAsType(source, R.id.tvRanking, "field 'tvRanking'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvLogin, "field 'tvLogin' and method 'loginClick'");
    target.tvLogin = Utils.castView(view, R.id.tvLogin, "field 'tvLogin'", TextView.class);
    view2131231007 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginClick(p0);
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.llTag = Utils.findRequiredViewAsType(source, R.id.llTag, "field 'llTag'", LinearLayout.class);
    // These views have no field in the fragment; they are found only to attach listeners, and each
    // is kept for unbind.
    view = Utils.findRequiredView(source, R.id.tvMyMatch, "method 'myMatchClick'");
    view2131231018 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myMatchClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMyLog, "method 'myLogClick'");
    view2131231017 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myLogClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMyMessage, "method 'myMessageClick'");
    view2131231019 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myMessageClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMyCollect, "method 'myCollectClick'");
    view2131231016 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myCollectClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSet, "method 'mySetClick'");
    view2131231035 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mySetClick(p0);
      }
    });
  }

  /**
   * Takes the target and nulls it before clearing anything, so a second call throws instead of
   * clearing twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainUserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBackBlur = null;
    target.ivAvatar = null;
    target.tvIntegrate = null;
    target.tvRanking = null;
    target.tvLogin = null;
    target.tvName = null;
    target.llTag = null;

    // Listeners are removed before the references are dropped, since each anonymous listener holds
    // the fragment.
    view2131230831.setOnClickListener(null);
    view2131230831 = null;
    view2131231007.setOnClickListener(null);
    view2131231007 = null;
    view2131231018.setOnClickListener(null);
    view2131231018 = null;
    view2131231017.setOnClickListener(null);
    view2131231017 = null;
    view2131231019.setOnClickListener(null);
    view2131231019 = null;
    view2131231016.setOnClickListener(null);
    view2131231016 = null;
    view2131231035.setOnClickListener(null);
    view2131231035 = null;
  }
}
