/*
 * Gives typed access to one inflated row with a single text: bind wraps the root, the constructor
 * finds the text once by id, and getRoot returns that root.
 */
package com.main.tv.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/item_change_dialog_tv.xml, as a view binding gives them. */
public final class ItemChangeDialogBinding implements ViewBinding {
    private final View rootView;
    public final TextView itemChange;

    private ItemChangeDialogBinding(View rootView) {
        this.rootView = rootView;
        // If the root itself has this id, the root is the view returned.
        itemChange = rootView.findViewById(R.id.itemChange);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ItemChangeDialogBinding bind(View rootView) {
        return new ItemChangeDialogBinding(rootView);
    }
}
