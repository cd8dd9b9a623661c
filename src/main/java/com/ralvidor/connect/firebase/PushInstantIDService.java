/*
 * Receives Firebase instance ID token refreshes and hands each new token to an injected
 * TokenPresenter for saving. onCreate must inject the presenter before any refresh callback uses
 * it, because the field is filled by the app component rather than by a constructor.
 */
package com.ralvidor.connect.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ralvidor.connect.CApplication;

import javax.inject.Inject;

import unnamed.TokenPresenter;

public class PushInstantIDService extends FirebaseInstanceIdService {

    private final String tag = "PushInstantIDService";

    @Inject
    public TokenPresenter tokenPresenter;

    @Override
    public void onCreate() {
        super.onCreate();
        CApplication.getAppComponent().inject(this);
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Save token
        tokenPresenter.saveToken(refreshedToken);
    }
}
