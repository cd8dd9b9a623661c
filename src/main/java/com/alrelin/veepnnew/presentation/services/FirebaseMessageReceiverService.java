/*
 * Receives Firebase Cloud Messaging events on behalf of a logged-in account. An incoming message
 * must pass several guards in turn: there must be an account, a "data" entry, and JSON that Gson
 * can parse. Only then does it reach handlePushMessage, which just logs check-alive pushes. A new
 * token goes to AppsFlyer as the uninstall token and, when logged in, to the backend through an
 * UpdateTokenParams use case. The four collaborators come from the factory lambdas, each resolved
 * on its getter's first call, and the service itself is the owner whose getKoin they use.
 */
package com.alrelin.veepnnew.presentation.services;

import android.util.Log;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.alrelin.veepnnew.data.remote.models.PushMessage;
import com.alrelin.veepnnew.domain.global.gateways.AccountGateway;
import com.alrelin.veepnnew.domain.global.gateways.DeviceInfoGateway;
import token.TokenGateway;
import errors.ErrorDispatcher;
import com.alrelin.veepnnew.domain.global.usecases.UseCaseCallback;
import com.alrelin.veepnnew.domain.global.usecases.UseCaseRunner;
import com.alrelin.veepnnew.domain.token.UpdateTokenParams;

import org.b.b.f.b_2;
import org.b.g.a_2;

public final class FirebaseMessageReceiverService extends
    FirebaseMessagingService implements a_2 {

    /**
     * Set in the constructor; each resolves its object on the first getValue, and Kotlin's default
     * lazy keeps that result for later calls.
     */
    private final Lazy errorDispatcher$delegate;
    private final Lazy accountGateway$delegate;
    private final Lazy tokenGateway$delegate;
    private final Lazy deviceInfoGateway$delegate;
    private final String tag;
    private final String checkAliveType;
    /**
     * Property references for the four delegated properties; the getters' indexes 0 to 3 follow
     * this order: errorDispatcher, accountGateway, tokenGateway, deviceInfoGateway.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty)Reflection.property1(
        (new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FirebaseMessageReceiverService.class), "errorDispatcher",
            "getErrorDispatcher()Lcom/alrelin/veepnnew/domain/global/managers/ErrorDispatcher;"
        ))), (KProperty)Reflection.property1((
            new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FirebaseMessageReceiverService.class), "accountGateway",
                "getAccountGateway()Lcom/alrelin/veepnnew/domain/global/gateways/AccountGateway;"
            ))), (KProperty)Reflection.property1((
            new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FirebaseMessageReceiverService.class), "tokenGateway",
                "getTokenGateway()Lcom/alrelin/veepnnew/domain/global/gateways/TokenGateway;"
            ))), (KProperty)Reflection.property1((new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FirebaseMessageReceiverService.class),
        "deviceInfoGateway",
        "getDeviceInfoGateway()Lcom/alrelin/veepnnew/domain/global/gateways/DeviceInfoGateway;")
        ))};

    private final ErrorDispatcher getErrorDispatcher() {
        Lazy lazy = this.errorDispatcher$delegate;
        KProperty property = $$delegatedProperties[0];
        return (ErrorDispatcher)lazy.getValue();
    }

    private final void handlePushMessage(PushMessage message) {
        // Any type other than CHECK_ALIVE is ignored, and a null type just fails to match. A null
        // payload throws instead, and the catch in onMessageReceived logs it.
        if (Intrinsics.areEqual(message.getPayload().getType(), this.checkAliveType)) {
            Log.d(this.tag, "check alive push");
        }
    }

    private final boolean hasPushData(RemoteMessage remoteMessage) {
        // True only when the message is non-null and its data map holds a non-null value under
        // "data"; no other key is checked.
        return (remoteMessage != null ?
            remoteMessage.getData().get("data") : null) != null;
    }

    /**
     * Returns null instead of throwing: a missing "data" entry and any exception during parsing
     * both end at the null return, which onMessageReceived treats as nothing to handle.
     */
    private final PushMessage parsePushMessage(RemoteMessage remoteMessage) {
        PushMessage message;
        try {
            String data;
            if ((String)(data = remoteMessage.getData().get("data")) != null) {
                String json = data;
                Gson gson = new Gson();
                message = (PushMessage)gson.fromJson(json, PushMessage.class);
                return message;
            }
        } catch (Exception e) {
        }

        message = null;
        return message;
    }

    private final AccountGateway getAccountGateway() {
        Lazy lazy = this.accountGateway$delegate;
        KProperty property = $$delegatedProperties[1];
        return (AccountGateway)lazy.getValue();
    }

    private final TokenGateway getTokenGateway() {
        Lazy lazy = this.tokenGateway$delegate;
        KProperty property = $$delegatedProperties[2];
        return (TokenGateway)lazy.getValue();
    }

    private final DeviceInfoGateway getDeviceInfoGateway() {
        Lazy lazy = this.deviceInfoGateway$delegate;
        KProperty property = $$delegatedProperties[3];
        return (DeviceInfoGateway)lazy.getValue();
    }

    private final boolean isLoggedIn() {
        // Logged in means the account gateway returns a non-null account; the first call here
        // resolves that gateway.
        return this.getAccountGateway().getAccount() != null;
    }

    /**
     * Does nothing when logged out; otherwise it builds the use case from all four lazily resolved
     * collaborators and runs it with a new UseCaseCallback.
     */
    private final void sendTokenUpdate() {
        if (this.isLoggedIn()) {
            UpdateTokenParams useCase =
                new UpdateTokenParams(this.getErrorDispatcher(),
                    this.getTokenGateway(), this.getAccountGateway(),
                    this.getDeviceInfoGateway());
            UseCaseRunner.execute(useCase, (UseCaseRunner.Callback)(new UseCaseCallback()),
                null, 2, null);
        }

    }

    @Override
    public org.b.b.b_2 getKoin() {
        // The factories call getKoin on this service as their owner, so every lookup goes through
        // a_2.a_3.a with this instance.
        return a_2.a_3.a(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intrinsics.checkParameterIsNotNull(remoteMessage, "remoteMessage");
        super.onMessageReceived(remoteMessage);
        Log.d("NOTIFICATION", "onMessageReceived");

        try {
            // Guards run in order and each failure returns silently: account first, so messages
            // for a logged-out user are never parsed, then the data entry, then parsing.
            if (!this.isLoggedIn()) {
                return;
            }

            if (!this.hasPushData(remoteMessage)) {
                return;
            }

            PushMessage message;
            if ((message = this.parsePushMessage(remoteMessage)) ==
                null) {
                return;
            }

            this.handlePushMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(this.tag, "Push error - " + e);
        }

    }

    @Override
    public void onNewToken(String newToken) {
        Intrinsics.checkParameterIsNotNull(newToken, "newToken");
        super.onNewToken(newToken);
        Log.d("NOTIFICATION", "newToken");
        // This runs for every new token, logged in or not; only the backend update in
        // sendTokenUpdate depends on an account.
        AppsFlyerLib.getInstance()
            .updateServerUninstallToken(this.getApplicationContext(), newToken);
        this.sendTokenUpdate();
    }

    public FirebaseMessageReceiverService() {
        // The tag is the runtime class's simple name, FirebaseMessageReceiverService here.
        String simpleName = this.getClass().getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "this::class.java.simpleName");
        this.tag = simpleName;
        this.checkAliveType = "CHECK_ALIVE";
        // All four lookups share an empty name and a null qualifier and differ only in the class
        // each factory requests; here the code only builds the lazies, and no container lookup
        // runs during construction.
        b_2 qualifier = (b_2) null;
        Function0<org.b.b.c.a_2> errorDispatcherParameters = org.b.b.c.b_2.a();
        this.errorDispatcher$delegate = LazyKt.lazy((Function0)(new
            ErrorDispatcherFactory(this, "", qualifier, errorDispatcherParameters)));
        Function0<org.b.b.c.a_2> accountParameters = org.b.b.c.b_2.a();
        this.accountGateway$delegate = LazyKt.lazy((Function0)(new
            AccountGatewayFactory(this, "", qualifier, accountParameters)));
        Function0<org.b.b.c.a_2> tokenParameters = org.b.b.c.b_2.a();
        this.tokenGateway$delegate = LazyKt.lazy((Function0)(new
            TokenGatewayFactory(this, "", qualifier, tokenParameters)));
        Function0<org.b.b.c.a_2> deviceInfoParameters = org.b.b.c.b_2.a();
        this.deviceInfoGateway$delegate = LazyKt.lazy((Function0)(new
            DeviceInfoGatewayFactory(this, "", qualifier, deviceInfoParameters)));
    }
}
