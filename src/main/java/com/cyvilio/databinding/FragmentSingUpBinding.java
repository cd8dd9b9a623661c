/*
 * Binds the sign-up screen's back button, e-mail and password fields, and sign-up button once from
 * the given root view. bind only wraps the view and reads the four ids, so calling it twice on one
 * root gives two bindings to the same views.
 */
package com.cyvilio.databinding;

import android.view.View;
import android.widget.Button;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/fragment_sign_up_tv.xml, as a view binding gives them. */
public final class FragmentSingUpBinding implements ViewBinding {
    private final View rootView;
    public final Button backButton;
    public final AppCompatEditText emailInput;
    public final AppCompatEditText passwordInput;
    public final Button signUpButton;

    /**
     * The constructor is private, so bind is the only way to make a binding.
     */
    private FragmentSingUpBinding(View rootView) {
        this.rootView = rootView;
        backButton = rootView.findViewById(R.id.backButton);
        emailInput = rootView.findViewById(R.id.emailInput);
        passwordInput = rootView.findViewById(R.id.passwordInput);
        signUpButton = rootView.findViewById(R.id.signUpButton);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentSingUpBinding bind(View rootView) {
        return new FragmentSingUpBinding(rootView);
    }
}
