/*
 * Gives typed access to an inflated screen whose one looked-up view is a list: bind wraps the
 * root, the constructor finds the list once by id, and getRoot returns that root.
 */
package com.main.tv.databinding;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/fragment_location_list_tv.xml, as a view binding gives them. */
public final class FragmentLocationListBinding implements ViewBinding {
    private final View rootView;
    public final RecyclerView recyclerView;

    private FragmentLocationListBinding(View rootView) {
        this.rootView = rootView;
        // Null if the id is absent from the tree.
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentLocationListBinding bind(View rootView) {
        return new FragmentLocationListBinding(rootView);
    }
}
