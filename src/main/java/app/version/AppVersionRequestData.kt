/*
 * Request body for the latest-version call; Gson writes platformVersion under the key platform.
 */
package app.version

import com.google.gson.annotations.SerializedName

internal data class AppVersionRequestData(
    @SerializedName("appVersion") private val appVersion: String,
    @SerializedName("platform") private val platformVersion: String,
)
