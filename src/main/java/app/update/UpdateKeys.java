/*
 * Singleton holding fixed string keys for update settings, which callers read through getters on
 * INSTANCE.
 */
package app.update;

public final class UpdateKeys {
    /**
     * This field is assigned in the static block rather than inline, whereas the other keys are
     * compile-time constants.
     */
    private static final String updateKey;
    public static final UpdateKeys INSTANCE = new UpdateKeys();
    private static final String forceUpdateKey = "forceUpdate";
    private static final String inAppUpdateKey = "inAppUpdate";
    private static final String gracePeriodExpiredKey = "gracePeriodExpired";

    static {
        updateKey = "update";
    }

    /**
     * The private constructor leaves INSTANCE as the only instance.
     */
    private UpdateKeys() {
    }

    public final String getForceUpdateKey() {
        return forceUpdateKey;
    }

    public final String getUpdateKey() {
        return updateKey;
    }

    public final String getInAppUpdateKey() {
        return inAppUpdateKey;
    }
}
