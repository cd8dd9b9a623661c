/*
 * Holds what is read from an APK manifest as plain mutable fields with getters and setters, plus
 * two nested holders of flags. The two holders are final and created with the object, so callers
 * fill them through the instances that the getters return and never replace them. A field that is
 * never set keeps the Java default: null for strings, zero for the version code and SDK levels,
 * false for every flag.
 */
package com.brarilia.renrero.internal.apktool;

/**
 * What AndroidManifestParser reads from an APK's manifest: package, versions, SDK levels, the main
 * and launcher activities, the device-admin permission and the random-looking component names.
 */
public class ManifestInfo {
    private String packageName;
    private String versionName;
    /**
     * Stays zero when no setter call is made, so a zero here cannot be told apart from a value
     * that was never read.
     */
    private int versionCode;
    /**
     * Like the target level, zero until set; nothing here checks that min is at most target.
     */
    private int minSdkVersion;
    private int targetSdkVersion;
    /**
     * Kept apart from the launcher activity, so the two may differ or either may be null.
     */
    private String mainActivity;
    private String launcherActivity;
    /**
     * Created here and never reassigned; getPermissionInfo returns this same instance, so a setter
     * call on it changes this object.
     */
    private final PermissionInfo permissionInfo = new PermissionInfo();
    /**
     * The same single instance every time; its four flags are set through it.
     */
    private final RandomNameInfo randomNameInfo = new RandomNameInfo();

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public int getMinSdkVersion() { return minSdkVersion; }
    public void setMinSdkVersion(int minSdkVersion) { this.minSdkVersion = minSdkVersion; }
    public int getTargetSdkVersion() { return targetSdkVersion; }
    public void setTargetSdkVersion(int targetSdkVersion) { this.targetSdkVersion = targetSdkVersion; }
    public String getMainActivity() { return mainActivity; }
    public void setMainActivity(String mainActivity) { this.mainActivity = mainActivity; }
    public String getLauncherActivity() { return launcherActivity; }
    public void setLauncherActivity(String launcherActivity) { this.launcherActivity = launcherActivity; }
    public PermissionInfo getPermissionInfo() { return permissionInfo; }
    public RandomNameInfo getRandomNameInfo() { return randomNameInfo; }

    public static class PermissionInfo {
        /**
         * False until setBindDeviceAdmin(true) is called.
         */
        private boolean bindDeviceAdmin;

        public boolean hasBindDeviceAdmin() { return bindDeviceAdmin; }
        public void setBindDeviceAdmin(boolean bindDeviceAdmin) { this.bindDeviceAdmin = bindDeviceAdmin; }
    }

    /**
     * Four independent flags, each false by default; every setter stores the value it is given, so
     * a flag can be cleared again.
     */
    public static class RandomNameInfo {
        private boolean activityName;
        private boolean applicationName;
        private boolean actionName;
        private boolean serviceName;

        public boolean hasRandomActivityName() { return activityName; }
        public void setRandomActivityName(boolean random) { activityName = random; }
        public boolean hasRandomApplicationName() { return applicationName; }
        public void setRandomApplicationName(boolean random) { applicationName = random; }
        public boolean hasRandomActionName() { return actionName; }
        public void setRandomActionName(boolean random) { actionName = random; }
        public boolean hasRandomServiceName() { return serviceName; }
        public void setRandomServiceName(boolean random) { serviceName = random; }
    }
}
