/*
 * Binds the title and body text fields of an InvalidAppDialog and routes clicks on its confirm
 * view to confirm(). unbind nulls both fields and removes the listener.
 */
package com.ralvidor.connect.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.ClickListener;
import unnamed.ViewUtils;

public class InvalidAppDialog_ViewBinding implements Unbinder {

  private InvalidAppDialog target;

  private View confirmView;

  public InvalidAppDialog_ViewBinding(InvalidAppDialog target, View source) {
    this.target = target;

    View view;
    target.mTitle = ViewUtils.findViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mBody = ViewUtils.findViewAsType(source, R.id.body, "field 'mBody'", TextView.class);
    view = ViewUtils.findView(source, R.id.confirm, "method 'confirm'");
    confirmView = view;
    // The anonymous listener captures the constructor's target parameter, not the field. It
    // therefore keeps calling confirm() until unbind removes it.
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
  }

  @Override
  public void unbind() {
    InvalidAppDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mBody = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
