/*
 * Binds the body text field of a CongratulationDialog and routes clicks on its confirm view to
 * confirm(). unbind nulls the field and removes the click listener.
 */
package com.ralvidor.connect.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.ClickListener;
import unnamed.ViewUtils;

public class CongratulationDialog_ViewBinding implements Unbinder {

  private CongratulationDialog target;

  private View confirmView;

  public CongratulationDialog_ViewBinding(CongratulationDialog target, View source) {
    this.target = target;

    View view;
    target.mBody = ViewUtils.findViewAsType(source, R.id.body, "field 'mBody'", TextView.class);
    view = ViewUtils.findView(source, R.id.confirm, "method 'confirm'");
    confirmView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is cleared. After the guard marks the
    // binding as released, the body field can still be reset through that copy. A second call
    // throws IllegalStateException.
    CongratulationDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBody = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
