/*
 * Wraps an already inflated intro layout: bind() looks up the continue and sign-up buttons once by
 * id and keeps them in final fields, and getRoot() returns the wrapped view.
 */
package com.talnovik.databinding;

import android.view.View;
import android.widget.Button;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/fragment_intro_tv.xml, as a view binding gives them. */
public final class FragmentIntroTvBinding implements ViewBinding {
    private final View rootView;
    public final Button continueButton;
    public final Button signUpButton;

    private FragmentIntroTvBinding(View rootView) {
        this.rootView = rootView;
        // findViewById returns null if the id is missing.
        continueButton = rootView.findViewById(R.id.continueButton);
        signUpButton = rootView.findViewById(R.id.signUpButton);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentIntroTvBinding bind(View rootView) {
        return new FragmentIntroTvBinding(rootView);
    }
}
