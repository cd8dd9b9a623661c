package com.amazonaws.mobile.client;

import android.content.Context;

/**
 * Stand-in for the AWS mobile client (AWS credentials for the Kinesis recorder): an analytics
 * service, not served here and not rebuilt. initialize answers at once with a guest state; it
 * holds no credentials.
 */
public class AWSMobileClient {
    private static final AWSMobileClient INSTANCE = new AWSMobileClient();

    public static AWSMobileClient getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Callback<UserStateDetails> callback) {
        callback.onResult(new UserStateDetails());
    }
}
