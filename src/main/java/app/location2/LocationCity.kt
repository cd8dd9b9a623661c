/*
 * Gson-mapped city entry with region, name, country code, type, string id, optional via, target
 * and icon fields, and search phrases. As a plain class, it supplies its own equals, hashCode and
 * toString over all eleven properties. Nullable properties are compared so that null equals only
 * null.
 */
package app.location2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LocationCity(
        @SerializedName("region") @Expose val region: String,
        @SerializedName("name") @Expose val name: String,
        @SerializedName("countryCode") @Expose val countryCode: String,
        @SerializedName("type") @Expose val type: Int,
        @SerializedName("id") @Expose var id: String,
        @SerializedName("via") @Expose val via: String?,
        @SerializedName("target") @Expose val target: String?,
        @SerializedName("icon") @Expose val icon: String?,
        @SerializedName("iconStatus") @Expose val iconStatus: Int?,
        @SerializedName("iconName") @Expose val iconName: String?,
        @SerializedName("phrases") @Expose val phrases: List<String>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocationCity) return false

        if (region != other.region) return false
        if (name != other.name) return false
        if (countryCode != other.countryCode) return false
        if (type != other.type) return false
        // id is a var yet takes part in equals and hashCode, so reassigning it changes both
        // results.
        if (id != other.id) return false
        if (via != other.via) return false
        if (target != other.target) return false
        if (icon != other.icon) return false
        // iconStatus is a nullable Int, and == compares the boxed values by value.
        if (iconStatus != other.iconStatus) return false
        if (iconName != other.iconName) return false
        // phrases must match in order, so ["a", "b"] does not equal ["b", "a"].
        if (phrases != other.phrases) return false

        return true
    }

    /**
     * Each nullable field adds 0 when null. Because "".hashCode() is also 0, via = null and via =
     * "" hash the same while equals treats them as different.
     */
    override fun hashCode(): Int {
        var result = region.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + countryCode.hashCode()
        // For an Int, hashCode() is the value itself.
        result = 31 * result + type.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + (via?.hashCode() ?: 0)
        result = 31 * result + (target?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (iconStatus?.hashCode() ?: 0)
        result = 31 * result + (iconName?.hashCode() ?: 0)
        result = 31 * result + phrases.hashCode()
        return result
    }

    /**
     * Null properties are printed as the text null.
     */
    override fun toString(): String {
        return "LocationCity(region=$region, name=$name, countryCode=$countryCode, type=$type, id=$id, via=$via, target=$target, icon=$icon, iconStatus=$iconStatus, iconName=$iconName, phrases=$phrases)"
    }
}
