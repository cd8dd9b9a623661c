/*
 * Process-wide store of long, boolean and float values held in static fields. Private fields are
 * reached through static accessors, which store and return values as given with no checks, locking
 * or persistence, so every value starts at the Java default (0, 0f or false) when the class loads.
 * Four fields are public, and two of them, fontScale and retryDelayMillis, also have accessors, so
 * direct writes and setter calls change the same value.
 */
package app.settings2;

/**
 * Declared abstract and holds only static members, so all callers in the process share one copy of
 * each value.
 */
public abstract class AppFlags {
    /** The first scan screen's start time (debug-panel builds), and the time it took to show, in seconds. */
    public static long startTimestamp;
    public static float startupDuration;
    private static boolean adsHidden;
    private static float brightness;
    private static long bootTimeMillis;
    private static long cacheExpiryMillis;
    private static float density;
    /**
     * Public as well as wrapped by getFontScale and setFontScale; both paths write this same
     * field.
     */
    public static float fontScale;
    private static long installTimeMillis;
    private static long lastAdShownMillis;
    private static long lastCheckMillis;
    private static long lastPurchaseMillis;
    private static long lastSyncMillis;
    private static long lastUpdateMillis;
    private static float opacity;
    private static boolean premiumActive;
    private static float scaleX;
    private static long sessionStartMillis;
    /**
     * Also public; getRetryDelayMillis returns whatever was last assigned, either directly or
     * through the setter.
     */
    public static long retryDelayMillis;
    private static boolean trialActive;
    private static long trialStartMillis;
    private static float volumeLevel;
    private static float zoomLevel;

    /**
     * Returns 0 until setSessionStartMillis has run since the class loaded.
     */
    public static final long getSessionStartMillis() {
        return sessionStartMillis;
    }

    /**
     * Stores the value as given; negative or zero values are accepted unchanged.
     */
    public static final void setSessionStartMillis(long value) {
        sessionStartMillis = value;
    }

    /**
     * Starts false; nothing in this class derives it from premiumActive or trialActive.
     */
    public static final boolean getAdsHidden() {
        return adsHidden;
    }

    public static final void setAdsHidden(boolean value) {
        adsHidden = value;
    }

    public static final long getBootTimeMillis() {
        return bootTimeMillis;
    }

    public static final void setBootTimeMillis(long value) {
        bootTimeMillis = value;
    }

    public static final boolean getPremiumActive() {
        return premiumActive;
    }

    public static final void setPremiumActive(boolean value) {
        premiumActive = value;
    }

    /**
     * Defaults to 0f, not 1f, so multiplying by it before any set gives 0; for example, 200 times
     * scaleX is 0.
     */
    public static final float getScaleX() {
        return scaleX;
    }

    public static final void setScaleX(float value) {
        scaleX = value;
    }

    public static final long getCacheExpiryMillis() {
        return cacheExpiryMillis;
    }

    public static final void setCacheExpiryMillis(long value) {
        cacheExpiryMillis = value;
    }

    /**
     * Has the same 0f default as scaleX, so it is not a neutral zoom until it is set.
     */
    public static final float getZoomLevel() {
        return zoomLevel;
    }

    public static final void setZoomLevel(float value) {
        zoomLevel = value;
    }

    public static final long getLastUpdateMillis() {
        return lastUpdateMillis;
    }

    public static final void setLastUpdateMillis(long value) {
        lastUpdateMillis = value;
    }

    /**
     * Also 0f until set; dividing by it first gives Infinity in float arithmetic, as in 10f /
     * density.
     */
    public static final float getDensity() {
        return density;
    }

    public static final void setDensity(float value) {
        density = value;
    }

    public static final long getLastAdShownMillis() {
        return lastAdShownMillis;
    }

    public static final void setLastAdShownMillis(long value) {
        lastAdShownMillis = value;
    }

    public static final float getBrightness() {
        return brightness;
    }

    public static final void setBrightness(float value) {
        brightness = value;
    }

    public static final long getInstallTimeMillis() {
        return installTimeMillis;
    }

    public static final void setInstallTimeMillis(long value) {
        installTimeMillis = value;
    }

    public static final float getVolumeLevel() {
        return volumeLevel;
    }

    public static final void setVolumeLevel(float value) {
        volumeLevel = value;
    }

    public static final long getLastPurchaseMillis() {
        return lastPurchaseMillis;
    }

    public static final void setLastPurchaseMillis(long value) {
        lastPurchaseMillis = value;
    }

    public static final float getFontScale() {
        return fontScale;
    }

    public static final void setFontScale(float value) {
        fontScale = value;
    }

    public static final long getLastCheckMillis() {
        return lastCheckMillis;
    }

    public static final void setLastCheckMillis(long value) {
        lastCheckMillis = value;
    }

    public static final long getRetryDelayMillis() {
        return retryDelayMillis;
    }

    public static final void setRetryDelayMillis(long value) {
        retryDelayMillis = value;
    }

    public static final long getLastSyncMillis() {
        return lastSyncMillis;
    }

    public static final void setLastSyncMillis(long value) {
        lastSyncMillis = value;
    }

    /**
     * Independent of trialStartMillis: setting one never updates the other.
     */
    public static final boolean getTrialActive() {
        return trialActive;
    }

    public static final void setTrialActive(boolean value) {
        trialActive = value;
    }

    public static final long getTrialStartMillis() {
        return trialStartMillis;
    }

    public static final void setTrialStartMillis(long value) {
        trialStartMillis = value;
    }

    public static final void setOpacity(float value) {
        opacity = value;
    }
}
