/*
 * Sets a WIFIMenuHolder's five view fields from views found by id under the row's source view, and
 * nulls them on unbind. Because the target is cleared first, a second unbind throws
 * IllegalStateException.
 */
package com.ralvidor.connect.main.menu;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralvidor.connect.R;
import com.ralvidor.connect.custom.CustomSwitch;

import unnamed.ViewUtils;

public class MenuAdapter$WIFIMenuHolder_ViewBinding implements Unbinder {
  private MenuAdapter.WIFIMenuHolder target;

  public MenuAdapter$WIFIMenuHolder_ViewBinding(MenuAdapter.WIFIMenuHolder target, View source) {
    this.target = target;

    target.icon = ViewUtils.find(source, R.id.icon, "field 'icon'", AppCompatImageView.class);
    target.arrow = ViewUtils.find(source, R.id.arrow, "field 'arrow'", ImageView.class);
    target.name = ViewUtils.find(source, R.id.name, "field 'name'", TextView.class);
    // This layout is the panel that the holder expands and collapses, and it changes its
    // visibility during that animation.
    target.checkBoxLayout = ViewUtils.find(source, R.id.description_layout, "field 'checkBoxLayout'", ConstraintLayout.class);
    // MenuAdapter attaches its checked-change listener to this switch.
    target.wifiSwitch = ViewUtils.find(source, R.id.switchShowWifiNotification, "field 'wifiSwitch'", CustomSwitch.class);
  }

  @Override
  public void unbind() {
    MenuAdapter.WIFIMenuHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.arrow = null;
    target.name = null;
    target.checkBoxLayout = null;
    target.wifiSwitch = null;
  }
}
