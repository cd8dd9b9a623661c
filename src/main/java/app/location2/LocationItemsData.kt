/*
 * Forms a tree of typed, identified nodes whose items are child nodes of this same type, nested to
 * any depth.
 */
package app.location2

import com.google.gson.annotations.SerializedName

data class LocationItemsData(
    @SerializedName("type")
    val type: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("items")
    val items: List<LocationItemsData>
)
