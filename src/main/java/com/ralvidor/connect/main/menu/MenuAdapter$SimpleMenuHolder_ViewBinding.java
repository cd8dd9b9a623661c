/*
 * Sets a SimpleMenuHolder's icon, name and marked-circle fields from views found by id under the
 * row's source view, and nulls them again on unbind. Because the target is cleared first, a second
 * unbind throws IllegalStateException.
 */
package com.ralvidor.connect.main.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.ViewUtils;

public class MenuAdapter$SimpleMenuHolder_ViewBinding implements Unbinder {
  private MenuAdapter.SimpleMenuHolder target;

  public MenuAdapter$SimpleMenuHolder_ViewBinding(MenuAdapter.SimpleMenuHolder target, View source) {
    this.target = target;

    target.icon = ViewUtils.find(source, R.id.icon, "field 'icon'", ImageView.class);
    // No class argument is passed because markedCircle is declared as a plain View.
    target.markedCircle = ViewUtils.find(source, R.id.marked_circle, "field 'markedCircle'");
    target.name = ViewUtils.find(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    MenuAdapter.SimpleMenuHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.markedCircle = null;
    target.name = null;
  }
}
