/*
 * Binds the body text field of a NoInternetDialog and routes clicks on its confirm view to
 * confirm(). unbind clears both again and refuses a second call.
 */
package com.ralvidor.connect.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.ClickListener;
import unnamed.ViewUtils;

public class NoInternetDialog_ViewBinding implements Unbinder {

  private NoInternetDialog target;

  private View confirmView;

  public NoInternetDialog_ViewBinding(NoInternetDialog target, View source) {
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
    NoInternetDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBody = null;

    // Removing the listener drops the callback that holds the dialog through the captured target.
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
