/*
 * Wraps one u2_2 instance, held in client, and forwards each instance method to a single call on
 * it. Arguments pass through unchanged, except that some methods add a fixed boolean flag.
 * Instances come either from the constructor, given an existing u2_2, or from create, which builds
 * one through u2_2.g and takes the AnalyticsClient returned by its x method. The class keeps no
 * state beyond that reference, so any ordering or threading rules are those of u2_2.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.u2_2;
import com.google.android.gms.measurement.internal.h8_2;

import java.util.List;
import java.util.Map;

public class AnalyticsClient {

    /**
     * Listener type accepted by registerEventListener; it adds no members to h8_2.
     */
    public interface Event
        extends h8_2 {}

    private final u2_2 client;

    public AnalyticsClient(u2_2 client) {
        this.client = client;
    }

    public static AnalyticsClient create(
        Context context,
        String appInstanceId,
        String appId,
        String gmpAppId,
        Bundle config
    ) {
        // The u2_2 built by g is not returned itself; calling x() on it supplies the
        // AnalyticsClient handed back.
        return u2_2.g(context, appInstanceId, appId, gmpAppId,
            config
        ).x();
    }

    public void resetAnalyticsData(String packageName) {
        client.A(packageName);
    }

    public void logEvent(
        String name,
        String key,
        Bundle value
    ) {
        client.t(name, key, value);
    }

    public void setUserId(String id) {
        client.D(id);
    }

    public void setConsent(Bundle consent) {
        client.z(consent);
    }

    public void setDefaultParameters(Bundle defaultParams) {
        // Shares c with filterEventParameters: this method passes false and drops the Bundle that
        // c returns.
        client.c(defaultParams, false);
    }

    public Bundle filterEventParameters(Bundle params) {
        // Same call as setDefaultParameters but with true, and c's Bundle is returned to the
        // caller.
        return client.c(params, true);
    }

    public void clearConditionalUserProperty(Bundle properties) {
        client.l(properties);
    }

    public void setConditionalUserProperty(String origin, String name, Bundle properties) {
        client.B(origin, name, properties);
    }

    public List getUserProperties(String name, String pattern) {
        return client.h(name, pattern);
    }

    public Map getUserPropertiesMap(String name, String pattern, boolean compatibility) {
        return client.i(name, pattern, compatibility);
    }

    public void setUserProperty(String eventName, String key, Object value) {
        // The fourth argument to v is always true here; callers cannot choose it.
        client.v(eventName, key, value, true);
    }

    public void setCurrentScreen(Activity activity, String eventParam, String screenClass) {
        client.k(activity, eventParam, screenClass);
    }

    public long getSessionId() {
        return client.b();
    }

    public int getMaxUserProperties(String origin) {
        return client.a(origin);
    }

    public String getCurrentScreenClass() {
        return client.J();
    }

    public String getCurrentScreenName() {
        return client.I();
    }

    public String getAppInstanceId() {
        return client.G();
    }

    public String getAppId() {
        return client.L();
    }

    public String getGmpAppId() {
        return client.K();
    }

    public void registerEventListener(Event listener) {
        client.q(listener);
    }
}
