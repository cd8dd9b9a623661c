/*
 * Binds the navigation menu header views of MainActivity. The constructor resolves the header
 * layout, premium icon and header text from the given root and stores them on a HeaderViewHolder,
 * and unbind releases them. Only one unbind is allowed per instance: it clears target first, so
 * any later call finds it null and throws IllegalStateException.
 */
package com.ralvidor.connect.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralvidor.connect.R;

import unnamed.BindingUtils;

public class MainActivity$HeaderViewHolder_ViewBinding implements Unbinder {
    private MainActivity.HeaderViewHolder target;

    public MainActivity$HeaderViewHolder_ViewBinding(MainActivity.HeaderViewHolder target, View root) {
        this.target = target;

        target.mMenuHeaderLayout = BindingUtils.findRequiredViewAsType(root, R.id.menu_header_layout, "field 'mMenuHeaderLayout'", LinearLayout.class);
        target.mMenuHeaderPremiumImage = BindingUtils.findRequiredViewAsType(root, R.id.menu_premium_icon, "field 'mMenuHeaderPremiumImage'", ImageView.class);
        target.mMenuHeaderText = BindingUtils.findRequiredViewAsType(root, R.id.menu_header_text, "field 'mMenuHeaderText'", TextView.class);
    }

    @Override
    public void unbind() {
        MainActivity.HeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMenuHeaderLayout = null;
        target.mMenuHeaderPremiumImage = null;
        target.mMenuHeaderText = null;
    }
}
