/*
 * Gson maps the JSON key semver onto semversion, while version and update keep their names.
 */
package app.version

import com.google.gson.annotations.SerializedName

internal data class AppVersionData(
    @SerializedName("semver") val semversion: String,
    @SerializedName("version") val version: Int,
    @SerializedName("update") val update: Int,
)
