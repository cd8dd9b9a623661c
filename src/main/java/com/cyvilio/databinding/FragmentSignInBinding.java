/*
 * Binds the sign-in screen's views once from the given root view and exposes them as final fields
 * for the fragment. Besides the e-mail and password fields, the checkbox and the single button, it
 * holds several generic text views, an avatar image and a progress bar. No lookup runs after
 * construction.
 */
package com.cyvilio.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/fragment_sign_in.xml, as a view binding gives them. */
public final class FragmentSignInBinding implements ViewBinding {
    private final View rootView;
    public final TextView title;
    public final AppCompatEditText emailInput;
    public final AppCompatEditText passwordInput;
    /**
     * The only CheckBox in this screen's bindings; its checked state is read straight from the
     * widget.
     */
    public final CheckBox checkbox;
    public final TextView label1;
    public final Button button;
    public final TextView caption;
    public final ImageView avatar;
    public final TextView hint;
    public final TextView subtitle;
    public final TextView label2;
    /**
     * The progress bar is bound like every other view, so the fragment controls its visibility
     * through this field.
     */
    public final ProgressBar progressBar;
    public final TextView footerText;

    /**
     * Thirteen lookups run here once, each by its own id; a missing id leaves only that field
     * null, and the others are still bound.
     */
    private FragmentSignInBinding(View rootView) {
        this.rootView = rootView;
        title = rootView.findViewById(R.id.title);
        emailInput = rootView.findViewById(R.id.emailInput);
        passwordInput = rootView.findViewById(R.id.passwordInput);
        checkbox = rootView.findViewById(R.id.checkbox);
        label1 = rootView.findViewById(R.id.label1);
        button = rootView.findViewById(R.id.button);
        caption = rootView.findViewById(R.id.caption);
        avatar = rootView.findViewById(R.id.avatar);
        hint = rootView.findViewById(R.id.hint);
        subtitle = rootView.findViewById(R.id.subtitle);
        label2 = rootView.findViewById(R.id.label2);
        progressBar = rootView.findViewById(R.id.progressBar);
        footerText = rootView.findViewById(R.id.footerText);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentSignInBinding bind(View rootView) {
        return new FragmentSignInBinding(rootView);
    }
}
