/*
 * Binds MainActivity's views on top of what BaseAppActivity_ViewBinding binds. The superclass
 * constructor runs first; then this class resolves the navigation view, version label, drawer,
 * toolbar, toolbar title, menu header and menu list from the same root. menuHeader is looked up as
 * a plain View, and the others with their view types.
 */
package com.ralvidor.connect.main;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ralvidor.connect.R;
import com.ralvidor.connect.base.BaseAppActivity_ViewBinding;

import unnamed.BindingUtils;

public class MainActivity_ViewBinding extends BaseAppActivity_ViewBinding {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View root) {
    super(target, root);
    this.target = target;

    target.mNavigationView = BindingUtils.findRequiredViewAsType(root, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
    target.menuVersion = BindingUtils.findRequiredViewAsType(root, R.id.version, "field 'menuVersion'", TextView.class);
    target.mDrawerLayout = BindingUtils.findRequiredViewAsType(root, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mToolbar = BindingUtils.findRequiredViewAsType(root, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = BindingUtils.findRequiredViewAsType(root, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.menuHeader = BindingUtils.findRequiredView(root, R.id.menu_header, "field 'menuHeader'");
    target.menuList = BindingUtils.findRequiredViewAsType(root, R.id.menu_items_list, "field 'menuList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // This class's fields are cleared first and super.unbind runs last, the reverse of the
    // constructor's order. A repeated call throws here, before the superclass is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavigationView = null;
    target.menuVersion = null;
    target.mDrawerLayout = null;
    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.menuHeader = null;
    target.menuList = null;

    super.unbind();
  }
}
