/*
 * Holds the same country shape with var properties and no @Expose marks, so callers can change
 * values in place after parsing.
 */
package app.location2

import com.google.gson.annotations.SerializedName

data class LocationCountryData(
    @SerializedName("code") var code: String,
    @SerializedName("name") var name: String,
    @SerializedName("id") var id: String,
    @SerializedName("icon") var icon: String?,
    @SerializedName("phrases") var phrases: List<String>
) {
    // The "С" after "Location" is the Cyrillic letter.
    override fun toString(): String =
        "Location\u0421ountryData(code=$code, name=$name, id=$id, icon=$icon, phrases=$phrases)"
}
