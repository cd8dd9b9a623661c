/*
 * Describes one country with the JSON keys code, name, id, icon and phrases, all exposed to Gson.
 * Here icon is the only nullable property and is a String, not an Int.
 */
package app.location2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LocationCountry(
    @SerializedName("code") @Expose val code: String,
    @SerializedName("name") @Expose val name: String,
    @SerializedName("id") @Expose val id: String,
    @SerializedName("icon") @Expose val icon: String?,
    @SerializedName("phrases") @Expose val phrases: List<String>
) {
    // The "С" after "Location" is the Cyrillic letter.
    override fun toString(): String =
        "Location\u0421ountry(code=$code, name=$name, id=$id, icon=$icon, phrases=$phrases)"
}
