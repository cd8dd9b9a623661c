/*
 * Gives typed access to one inflated app row: bind wraps the row's root, the constructor finds the
 * container, icon, name and state image once by id, and getRoot returns that root.
 */
package com.main.tv.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/item_app_tv.xml, as a view binding gives them. */
public final class ItemAppTvBinding implements ViewBinding {
    private final View rootView;
    public final LinearLayout appItem;
    public final ImageView appIcon;
    public final TextView appName;
    public final ImageView appState;

    private ItemAppTvBinding(View rootView) {
        this.rootView = rootView;
        // If the root itself carries this id, findViewById returns the root, so appItem and
        // getRoot can be the same view.
        appItem = rootView.findViewById(R.id.appItem);
        appIcon = rootView.findViewById(R.id.appIcon);
        appName = rootView.findViewById(R.id.appName);
        appState = rootView.findViewById(R.id.appState);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ItemAppTvBinding bind(View rootView) {
        return new ItemAppTvBinding(rootView);
    }
}
