/*
 * Assigns the rating bar and root card fields of a RateUsDialog from the inflated layout and nulls
 * them in unbind; no click listeners are bound. A second unbind throws IllegalStateException
 * because the target is cleared on the first call.
 */
package com.ralvidor.connect.dialogs;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.RatingBar;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.ViewUtils;

public class RateUsDialog_ViewBinding implements Unbinder {

  private RateUsDialog target;

  public RateUsDialog_ViewBinding(RateUsDialog target, View source) {
    this.target = target;

    target.mRatingBar = ViewUtils.findViewAsType(source, R.id.rating_stars, "field 'mRatingBar'", RatingBar.class);
    target.root = ViewUtils.findViewAsType(source, R.id.root, "field 'root'", CardView.class);
  }

  @Override
  public void unbind() {
    RateUsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRatingBar = null;
    target.root = null;
  }
}
