/*
 * Shows the intro screen with sign-in and sign-up buttons and sends each button to an
 * authorization deeplink through the base fragment's navigation. setupViews runs after the base
 * setup, finds both buttons in the inflated layout, and puts the initial focus on sign-in.
 */
package com.talnovik.presentation.tv;

import android.view.View;
import android.widget.Button;

import app.ui.base.BaseFragment2;
import app.resources2.LayoutIds;
import intro.ViewIds;

public final class IntroFragment extends BaseFragment2 {
    @Override
    public int getLayoutId() {
        return LayoutIds.main;
    }

    @Override
    protected void setupViews() {
        // The base setup runs first, so the view hierarchy is in place before the buttons are
        // looked up.
        super.setupViews();
        // Focus is requested on the sign-in button, so that key navigation starts there.
        View view = getView();
        ((Button) (view != null ? view.findViewById(ViewIds.signInButton) : null)).requestFocus();
        View view1 = getView();
        ((Button) (view1 != null ? view1.findViewById(ViewIds.signInButton) : null)).setOnClickListener(v -> openSignIn());
        View view2 = getView();
        ((Button) (view2 != null ? view2.findViewById(ViewIds.signUpButton) : null)).setOnClickListener(v -> openSignUp());
    }

    public final void openSignIn() {
        // Hands the URI to navigateToDeeplink in BaseFragment2, and the sign-up path below follows
        // the same route.
        navigateToDeeplink("android-app://authorization/singin/");
    }

    public final void openSignUp() {
        navigateToDeeplink("android-app://authorization/singup/");
    }
}
