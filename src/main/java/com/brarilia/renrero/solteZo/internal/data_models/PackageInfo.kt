/*
 * Gson data model for one package entry: each nullable, mutable property is written to and read
 * from the snake_case JSON key in its SerializedName, and isEmpty reports whether any of the
 * descriptive fields got a value.
 */
package com.brarilia.renrero.solteZo.internal.data_models

import com.google.gson.annotations.SerializedName

/**
 * Holds information of a package entry
 */
internal data class PackageInfo(
    @SerializedName("package_name") var packageName: String?,
    @SerializedName("version_name") var versionName: String?,
    @SerializedName("version_code") var versionCode: Long?,
    @SerializedName("package_installer") var packageInstaller: String?,
    @SerializedName("home_activity") var homeActivity: String?,
    @SerializedName("launcher_activity") var launcherActivity: String?,
    @SerializedName("launcher_icon_present") var launcherIconPresent: Int?,
    @SerializedName("device_admin") var deviceAdmin: Int?,
    @SerializedName("system_app") var systemApp: Int?,
    @SerializedName("sdk_min_version") var sdkMinVersion: Int?,
    @SerializedName("sdk_target_version") var sdkTargetVersion: Int?,
    @SerializedName("random_activity_name") var randomActivityName: Int?,
    @SerializedName("random_application_name") var randomApplicationName: Int?,
    @SerializedName("random_action_name") var randomActionName: Int?,
    @SerializedName("random_service_name") var randomServiceName: Int?,
    @SerializedName("masked_device_admin") var maskedDeviceAdmin: Int?
) {
    /**
     * True only if all eight listed fields are null; the Int flag fields such as deviceAdmin or
     * randomServiceName are not checked, so an entry with just systemApp = 1 still counts as
     * empty.
     */
    fun isEmpty(): Boolean =
        packageName == null
                && versionName == null
                && versionCode == null
                && packageInstaller == null
                && homeActivity == null
                && launcherActivity == null
                && sdkMinVersion == null
                && sdkTargetVersion == null
}
