/*
 * Fills the toolbar, title and recycler fields of a FaqListActivity by id after the base binding
 * has run. On unbind it clears them before delegating to the base unbind.
 */
package com.ralvidor.connect.faq;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ralvidor.connect.R;
import com.ralvidor.connect.base.BaseAppActivity_ViewBinding;

import unnamed.ViewLookup;

public class FaqListActivity_ViewBinding extends BaseAppActivity_ViewBinding {
  private FaqListActivity target;

  public FaqListActivity_ViewBinding(FaqListActivity target, View source) {
    // Lets the base binding handle its own fields before this class fills the activity's fields.
    super(target, source);
    this.target = target;

    target.mToolbar = ViewLookup.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = ViewLookup.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mRecycler = ViewLookup
        .findRequiredViewAsType(source, R.id.faq_list_recycler_view, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FaqListActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.mRecycler = null;

    // Runs last, after this class has cleared its own fields.
    super.unbind();
  }
}
