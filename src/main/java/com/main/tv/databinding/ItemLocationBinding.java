/*
 * Gives typed access to one inflated location row: bind wraps the root, the constructor finds the
 * container, two images and a text once by id, and getRoot returns that root.
 */
package com.main.tv.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/item_location_tv.xml, as a view binding gives them. */
public final class ItemLocationBinding implements ViewBinding {
    private final View rootView;
    public final LinearLayout containerLocation;
    /**
     * iconAction and actionIcon are distinct ImageViews found under different ids, despite their
     * near-identical names.
     */
    public final ImageView iconAction;
    public final TextView locationAction;
    public final ImageView actionIcon;

    private ItemLocationBinding(View rootView) {
        this.rootView = rootView;
        containerLocation = rootView.findViewById(R.id.containerLocation);
        iconAction = rootView.findViewById(R.id.iconAction);
        locationAction = rootView.findViewById(R.id.locationAction);
        actionIcon = rootView.findViewById(R.id.actionIcon);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ItemLocationBinding bind(View rootView) {
        return new ItemLocationBinding(rootView);
    }
}
