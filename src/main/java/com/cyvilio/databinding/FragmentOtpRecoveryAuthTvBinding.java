/*
 * Binds the recovery-code screen's views once from the given root view: a resend link, a plain
 * code field, the error text, the submit button and a secondary link. The fields are final, and a
 * missing id leaves its field null, with no error at bind time.
 */
package com.cyvilio.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/fragment_otp_recovery_auth_tv.xml, as a view binding gives them. */
public final class FragmentOtpRecoveryAuthTvBinding implements ViewBinding {
    private final View rootView;
    /**
     * Here resendButton is a TextView, unlike the View of the same name in the OTP entry binding.
     */
    public final TextView resendButton;
    public final AppCompatEditText codeInput;
    public final TextView error;
    public final Button submitButton;
    public final TextView secondaryLink;

    private FragmentOtpRecoveryAuthTvBinding(View rootView) {
        this.rootView = rootView;
        resendButton = rootView.findViewById(R.id.resendButton);
        codeInput = rootView.findViewById(R.id.codeInput);
        error = rootView.findViewById(R.id.error);
        submitButton = rootView.findViewById(R.id.submitButton);
        secondaryLink = rootView.findViewById(R.id.secondaryLink);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentOtpRecoveryAuthTvBinding bind(View rootView) {
        return new FragmentOtpRecoveryAuthTvBinding(rootView);
    }
}
