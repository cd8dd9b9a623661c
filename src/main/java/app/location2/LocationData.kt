/*
 * Describes one location as Gson reads it from JSON. Latitude, longitude and networkLoad are kept
 * as strings, so callers must parse them before using them as numbers.
 */
package app.location2

import com.google.gson.annotations.SerializedName

data class LocationData(
    @SerializedName("id")
    val id: Long,

    @SerializedName("region")
    val region: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("description")
    val description: String,

    @SerializedName("priority")
    val priority: Int,

    @SerializedName("countryCode")
    val countryCode: String,

    @SerializedName("type")
    val type: Int,

    @SerializedName("latitude")
    val latitude: String,

    @SerializedName("longitude")
    val longitude: String,

    @SerializedName("networkLoad")
    val networkLoad: String,

    @SerializedName("favorite")
    val favorite: Boolean,
    val isSelected: Boolean
)
