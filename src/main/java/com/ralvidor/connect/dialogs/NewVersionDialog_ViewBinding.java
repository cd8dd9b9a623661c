/*
 * Binds the body field of a NewVersionDialog and routes clicks on its update and close views to
 * update() and later(). unbind mirrors the constructor: it clears the field and both listeners,
 * and it refuses a second call.
 */
package com.ralvidor.connect.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.ClickListener;
import unnamed.ViewUtils;

public class NewVersionDialog_ViewBinding implements Unbinder {

  private NewVersionDialog target;

  private View updateView;

  private View laterView;

  public NewVersionDialog_ViewBinding(NewVersionDialog target, View source) {
    this.target = target;

    View view;
    target.mBody = ViewUtils.findViewAsType(source, R.id.body, "field 'mBody'", TextView.class);
    view = ViewUtils.findView(source, R.id.update, "method 'update'");
    updateView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.update();
      }
    });
    // view is reused and now refers to the close view. updateView, saved above, is the only handle
    // unbind has left on the update view.
    view = ViewUtils.findView(source, R.id.close, "method 'later'");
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
    NewVersionDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBody = null;

    updateView.setOnClickListener(null);
    updateView = null;
    laterView.setOnClickListener(null);
    laterView = null;
  }
}
