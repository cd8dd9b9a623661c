/*
 * A Gson model for one location category. Each property maps to a JSON key of the same name and is
 * marked with @Expose, and toString prints a fixed label.
 */
package app.location2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The icon default of 0 applies only when Kotlin code builds the object without passing icon. The
 * weight property has no default.
 */
data class LocationCategory(
    @SerializedName("name") @Expose val name: String,
    @SerializedName("logo") @Expose val logo: String?,
    @SerializedName("id") @Expose val id: String,
    @SerializedName("phrases") @Expose val phrases: List<String>,
    @SerializedName("icon") @Expose val icon: Int = 0,
    @SerializedName("weight") @Expose val weight: Int
) {
    // The "С" after "Location" is the Cyrillic letter.
    override fun toString(): String =
        "Location\u0421ategory(name=$name, logo=$logo, id=$id, phrases=$phrases, icon=$icon, weight=$weight)"
}
