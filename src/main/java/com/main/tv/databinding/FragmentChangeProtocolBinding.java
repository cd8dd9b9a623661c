/*
 * Gives typed access to an inflated screen holding a list and a cancel button: bind wraps the
 * root, the constructor finds both views once by id, and getRoot returns that root.
 */
package com.main.tv.databinding;

import android.view.View;
import android.widget.Button;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/fragment_change_protocol_tv.xml, as a view binding gives them. */
public final class FragmentChangeProtocolBinding implements ViewBinding {
    private final View rootView;
    public final RecyclerView recyclerView;
    public final Button cancelButton;

    private FragmentChangeProtocolBinding(View rootView) {
        this.rootView = rootView;
        // Stays null if no view in the tree carries this id.
        recyclerView = rootView.findViewById(R.id.recyclerView);
        cancelButton = rootView.findViewById(R.id.cancelButton);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentChangeProtocolBinding bind(View rootView) {
        return new FragmentChangeProtocolBinding(rootView);
    }
}
