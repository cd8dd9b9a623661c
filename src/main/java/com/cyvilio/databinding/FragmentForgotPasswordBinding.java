/*
 * Finds the title, the e-mail field and the submit button in the given root view once, at bind
 * time, and exposes them as final fields. Nothing is looked up again later, so views added under
 * the root after bind are not seen.
 */
package com.cyvilio.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/forgot_password_layout_tv.xml, as a view binding gives them. */
public final class FragmentForgotPasswordBinding implements ViewBinding {
    private final View rootView;
    public final TextView title;
    public final AppCompatEditText emailInput;
    public final Button submitButton;

    private FragmentForgotPasswordBinding(View rootView) {
        this.rootView = rootView;
        // Each findViewById returns null when the root has no view with that id, and the field
        // then stays null.
        title = rootView.findViewById(R.id.title);
        emailInput = rootView.findViewById(R.id.emailInput);
        submitButton = rootView.findViewById(R.id.submitButton);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentForgotPasswordBinding bind(View rootView) {
        return new FragmentForgotPasswordBinding(rootView);
    }
}
