/*
 * Gives typed access to an inflated screen with a back button, an icon, a title and subtitle, a
 * search field, a reconnect button, an empty-state text and a list: bind wraps the root, the
 * constructor finds each view once by id, and getRoot returns that root.
 */
package com.main.tv.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/fragment_change_split_tunnel_tv.xml, as a view binding gives them. */
public final class FragmentChangeSplitTunnelBinding implements ViewBinding {
    private final View rootView;
    public final Button backButton;
    public final ImageView iconImage;
    public final TextView titleText;
    public final TextView subtitleText;
    public final EditText searchInput;
    public final Button reconnectButton;
    public final TextView emptyView;
    public final RecyclerView recyclerView;

    private FragmentChangeSplitTunnelBinding(View rootView) {
        this.rootView = rootView;
        backButton = rootView.findViewById(R.id.backButton);
        iconImage = rootView.findViewById(R.id.iconImage);
        titleText = rootView.findViewById(R.id.titleText);
        subtitleText = rootView.findViewById(R.id.subtitleText);
        searchInput = rootView.findViewById(R.id.searchInput);
        reconnectButton = rootView.findViewById(R.id.reconnectButton);
        // emptyView and recyclerView are separate views; this binding only finds them and sets no
        // visibility, so choosing which one shows is left to the caller.
        emptyView = rootView.findViewById(R.id.emptyView);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentChangeSplitTunnelBinding bind(View rootView) {
        return new FragmentChangeSplitTunnelBinding(rootView);
    }
}
