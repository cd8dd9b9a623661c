/*
 * Connects a VipDialog to a view hierarchy by filling its pager and indicator fields and hooking
 * up three clickable views. unbind undoes all of it, and it can run only once.
 */
package com.ralvidor.connect.dialogs;

import android.view.View;

import butterknife.Unbinder;

import com.ralvidor.connect.R;
import com.ralvidor.connect.custom.CustomScrollViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

import unnamed.DebouncingClickListener;
import unnamed.ViewLookup;

public class VipDialog_ViewBinding implements Unbinder {

  private VipDialog target;

  private View skipView;
  private View buyView;
  private View hideView;

  /**
   * Each lookup passes a description string naming the field or method it serves.
   */
  public VipDialog_ViewBinding(VipDialog target, View source) {
    this.target = target;
    target.mViewPager = ViewLookup.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'",
        CustomScrollViewPager.class);
    target.mIndicator = ViewLookup.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", MagicIndicator.class);

    skipView = ViewLookup.findRequiredView(source, R.id.skip, "method 'skip'");
    // Each listener forwards its click through doClick to the matching VipDialog method: skip, buy
    // or hideDialog.
    skipView.setOnClickListener(new DebouncingClickListener() {
      @Override
      public void doClick(View clicked) {
        target.skip();
      }
    });
    buyView = ViewLookup.findRequiredView(source, R.id.buy, "method 'buy'");
    buyView.setOnClickListener(new DebouncingClickListener() {
      @Override
      public void doClick(View clicked) {
        target.buy();
      }
    });
    hideView = ViewLookup.findRequiredView(source, R.id.background_dialog, "method 'hideDialog'");
    hideView.setOnClickListener(new DebouncingClickListener() {
      @Override
      public void doClick(View clicked) {
        target.hideDialog();
      }
    });
  }

  @Override
  public void unbind() {
    VipDialog target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mViewPager = null;
    target.mIndicator = null;

    // Clears listeners as well as fields, so the views no longer reference the dialog.
    skipView.setOnClickListener(null);
    skipView = null;
    buyView.setOnClickListener(null);
    buyView = null;
    hideView.setOnClickListener(null);
    hideView = null;
  }
}
