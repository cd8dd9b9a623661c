/*
 * Holds one city entry that Gson reads from JSON, with each field bound to its key by
 * @SerializedName. The icon_status and icon_name keys map to camelCase fields, and via, target,
 * icon, iconStatus and iconName may be null.
 */
package app.location2

import com.google.gson.annotations.SerializedName

data class LocationCityData(
    @SerializedName("region")
    val region: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("countryCode")
    val countryCode: String,
    @SerializedName("type")
    val type: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("via")
    val via: String?,
    @SerializedName("target")
    val target: String?,
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("icon_status")
    val iconStatus: Int?,
    @SerializedName("icon_name")
    val iconName: String?,
    @SerializedName("phrases")
    val phrases: List<String>
)
