/*
 * Groups LocationItem entries under a type and id for Gson. Every field is marked with @Expose, so
 * none is dropped when Gson excludes unexposed fields, and both favorite flags default to false
 * and stay mutable.
 */
package app.location2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LocationItems(
    @SerializedName("type")
    @Expose
    val type: Int,
    @SerializedName("id")
    @Expose
    val id: String,
    @SerializedName("items")
    @Expose
    val items: List<LocationItem>,
    @SerializedName("isFavorite")
    @Expose
    var isFavorite: Boolean = false,
    @SerializedName("isFavoriteTree")
    @Expose
    var isFavoriteTree: Boolean = false
)
