/*
 * Fills the image and tip text fields of a VipItemFragment from a view hierarchy by id and clears
 * them again on unbind.
 */
package com.ralvidor.connect.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.ViewLookup;

public class VipItemFragment_ViewBinding implements Unbinder {

  private VipItemFragment target;

  public VipItemFragment_ViewBinding(VipItemFragment target, View source) {
    this.target = target;
    target.mVipImage = ViewLookup.findRequiredViewAsType(source, R.id.vip_image, "field 'mVipImage'", ImageView.class);
    target.mVipTip = ViewLookup.findRequiredViewAsType(source, R.id.item_tip, "field 'mVipTip'", TextView.class);
  }

  @Override
  public void unbind() {
    VipItemFragment target = this.target;
    // A second call throws, because the first has already nulled target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mVipImage = null;
    target.mVipTip = null;
  }
}
