/*
 * Connects an AdNativeAdmobDialog to its inflated layout. The constructor fills the ad container
 * field and routes clicks on the disconnect and cancel views to rate() and later(); unbind
 * reverses each of these steps. The two clicked views are kept in fields only so unbind can take
 * their listeners off again.
 */
package com.ralvidor.connect.dialogs;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.ClickListener;
import unnamed.ViewUtils;

public class AdNativeAdmobDialog_ViewBinding implements Unbinder {

  private AdNativeAdmobDialog target;

  private View rateView;

  private View laterView;

  public AdNativeAdmobDialog_ViewBinding(AdNativeAdmobDialog target, View source) {
    this.target = target;

    View view;
    target.mAdContainer = ViewUtils.findViewAsType(source, R.id.native_ads_container, "field 'mAdContainer'", FrameLayout.class);
    view = ViewUtils.findView(source, R.id.disconnect, "method 'rate'");
    rateView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.rate();
      }
    });
    view = ViewUtils.findView(source, R.id.cancel, "method 'later'");
    laterView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.later();
      }
    });
  }

  @Override
  public void unbind() {
    AdNativeAdmobDialog target = this.target;
    // The target is cleared on the first call, so a second unbind throws and each binding works
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdContainer = null;

    // Clearing the listeners drops the anonymous callbacks, which hold the dialog.
    rateView.setOnClickListener(null);
    rateView = null;
    laterView.setOnClickListener(null);
    laterView = null;
  }
}
