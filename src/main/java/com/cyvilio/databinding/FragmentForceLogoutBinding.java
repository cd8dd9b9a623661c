/*
 * Looks up the force-logout layout's sign-in button once, when bind is called on a root view, and
 * keeps both for the fragment. bind does no checks, so signIn is null when the root holds no view
 * with that id.
 */
package com.cyvilio.databinding;

import android.view.View;
import android.widget.Button;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/fragment_force_logout.xml, as a view binding gives them. */
public final class FragmentForceLogoutBinding implements ViewBinding {
    private final View rootView;
    public final Button signIn;

    private FragmentForceLogoutBinding(View rootView) {
        this.rootView = rootView;
        signIn = rootView.findViewById(R.id.signIn);
    }

    @Override
    public View getRoot() {
        // Returns the view that was passed to bind, unchanged.
        return rootView;
    }

    public static FragmentForceLogoutBinding bind(View rootView) {
        return new FragmentForceLogoutBinding(rootView);
    }
}
