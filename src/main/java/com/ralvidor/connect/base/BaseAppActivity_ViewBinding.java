/*
 * Binds the banner layout and go-premium views of BaseAppActivity from a source view, and routes
 * go-premium clicks to openBuyDialog through a debouncing listener. unbind clears the fields and
 * the click listener; a second call throws IllegalStateException because target is already null.
 */
package com.ralvidor.connect.base;

import android.view.View;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.BindingUtils;
import unnamed.DebouncingClickListener;

public class BaseAppActivity_ViewBinding implements Unbinder {
  private BaseAppActivity target;

  private View goPremiumView;

  public BaseAppActivity_ViewBinding(final BaseAppActivity target, View source) {
    this.target = target;

    View view;
    target.mBannersLayout = BindingUtils.findRequiredView(source, R.id.banners_layout, "field 'mBannersLayout'");
    view = BindingUtils.findRequiredView(source, R.id.go_premium, "field 'mGoPremium' and method 'openBuyDialog'");
    target.mGoPremium = view;
    // Kept separately so unbind can remove the click listener after the target's fields are
    // nulled.
    goPremiumView = view;
    view.setOnClickListener(new DebouncingClickListener() {
      @Override
      public void doClick(View v) {
        target.openBuyDialog();
      }
    });
  }

  @Override
  public void unbind() {
    BaseAppActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBannersLayout = null;
    target.mGoPremium = null;

    goPremiumView.setOnClickListener(null);
    goPremiumView = null;
  }
}
