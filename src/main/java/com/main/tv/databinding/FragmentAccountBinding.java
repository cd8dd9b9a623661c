/*
 * Gives typed access to an inflated account screen: bind wraps the root, the constructor finds
 * each view once by id, and getRoot returns that root. The fields cover the email, the plan label,
 * name and expiry, a no-plan title and description, and two buttons.
 */
package com.main.tv.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.ralvidor.connect.R;

/** The views of layout/fragment_account_tv.xml, as a view binding gives them. */
public final class FragmentAccountBinding implements ViewBinding {
    private final View rootView;
    public final TextView emailTextView;
    public final TextView planLabel;
    public final TextView planNameTextView;
    public final TextView expiryTextView;
    public final TextView noPlanTitle;
    public final TextView noPlanDescription;
    public final Button pinkAPlan;
    public final Button fragmentAccountSignOutTextView;

    private FragmentAccountBinding(View rootView) {
        this.rootView = rootView;
        emailTextView = rootView.findViewById(R.id.emailTextView);
        planLabel = rootView.findViewById(R.id.planLabel);
        planNameTextView = rootView.findViewById(R.id.planNameTextView);
        expiryTextView = rootView.findViewById(R.id.expiryTextView);
        noPlanTitle = rootView.findViewById(R.id.noPlanTitle);
        noPlanDescription = rootView.findViewById(R.id.noPlanDescription);
        pinkAPlan = rootView.findViewById(R.id.pinkAPlan);
        // The field is typed Button despite its name, so the view under this id must be a Button
        // or a subclass, or the cast on this assignment fails.
        fragmentAccountSignOutTextView = rootView.findViewById(R.id.fragmentAccountSignOutTextView);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentAccountBinding bind(View rootView) {
        return new FragmentAccountBinding(rootView);
    }
}
