/*
 * A mutable version of the category model with the same JSON keys, minus icon. Nothing is marked
 * with @Expose, so a Gson instance that excludes unexposed fields would skip every property.
 */
package app.location2

import com.google.gson.annotations.SerializedName

data class LocationCategoryData(
    @SerializedName("name") var name: String,
    @SerializedName("logo") var logo: String?,
    @SerializedName("id") var id: String,
    @SerializedName("phrases") var phrases: List<String>,
    @SerializedName("weight") var weight: Int
) {
    // The "С" after "Location" is the Cyrillic letter.
    override fun toString(): String =
        "Location\u0421ategoryData(name=$name, logo=$logo, id=$id, phrases=$phrases, weight=$weight)"
}
