/*
 * Binds the OTP entry screen's views once from the given root view: the back link, the masked code
 * entry, the error text, the submit button and the resend controls. Every field is final and set
 * in the constructor, so the fragment reads the views without further lookups.
 */
package com.cyvilio.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.core.ui.customeview.maskcode.KMaskedCodeLinearLayout;
import com.ralvidor.connect.R;

/** The views of layout/fragment_otp_auth_tv.xml, as a view binding gives them. */
public final class FragmentOtpAuthTvBinding implements ViewBinding {
    private final View rootView;
    public final TextView back;
    /**
     * The custom KMaskedCodeLinearLayout is found by id like the platform widgets and is not
     * checked beyond its type.
     */
    public final KMaskedCodeLinearLayout codeView;
    public final TextView error;
    public final Button submitButton;
    /**
     * Kept as a plain View, so callers need a cast for Button methods; its text lives in a
     * separate TextView, resendText.
     */
    public final View resendButton;
    public final TextView resendText;

    private FragmentOtpAuthTvBinding(View rootView) {
        this.rootView = rootView;
        back = rootView.findViewById(R.id.back);
        codeView = rootView.findViewById(R.id.codeView);
        error = rootView.findViewById(R.id.error);
        submitButton = rootView.findViewById(R.id.submitButton);
        resendButton = rootView.findViewById(R.id.resendButton);
        resendText = rootView.findViewById(R.id.resendText);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentOtpAuthTvBinding bind(View rootView) {
        return new FragmentOtpAuthTvBinding(rootView);
    }
}
