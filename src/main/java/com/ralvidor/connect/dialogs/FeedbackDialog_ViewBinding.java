/*
 * Routes clicks on the okay and later views of a FeedbackDialog to okay() and later(). The dialog
 * has no bound fields, so unbind only clears the guard and the two click listeners.
 */
package com.ralvidor.connect.dialogs;

import android.view.View;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.ClickListener;
import unnamed.ViewUtils;

public class FeedbackDialog_ViewBinding implements Unbinder {

  private FeedbackDialog target;

  private View okayView;

  private View laterView;

  public FeedbackDialog_ViewBinding(FeedbackDialog target, View source) {
    this.target = target;

    View view;
    view = ViewUtils.findView(source, R.id.okay, "method 'okay'");
    okayView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.okay();
      }
    });
    view = ViewUtils.findView(source, R.id.later, "method 'later'");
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
    // This reads the field directly rather than a local copy. That is enough here because no
    // target fields need resetting afterwards. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    okayView.setOnClickListener(null);
    okayView = null;
    laterView.setOnClickListener(null);
    laterView = null;
  }
}
