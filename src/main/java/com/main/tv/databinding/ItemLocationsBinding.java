/*
 * Gives typed access to one inflated group row made of a title and a nested list: bind wraps the
 * root, the constructor finds both once by id, and getRoot returns that root.
 */
package com.main.tv.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/item_locations_tv.xml, as a view binding gives them. */
public final class ItemLocationsBinding implements ViewBinding {
    private final View rootView;
    public final TextView title;
    public final RecyclerView locations;

    private ItemLocationsBinding(View rootView) {
        this.rootView = rootView;
        title = rootView.findViewById(R.id.title);
        // The nested list is only found here; no adapter or layout manager is set on it.
        locations = rootView.findViewById(R.id.locations);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ItemLocationsBinding bind(View rootView) {
        return new ItemLocationsBinding(rootView);
    }
}
