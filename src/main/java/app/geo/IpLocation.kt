/*
 * Gson model of an IP geolocation response. The SerializedName keys map the JSON fields, and the
 * setters are private, so values come from deserialization and not from callers. Equality, hashing
 * and toString cover all seven fields, including the private location.
 */
package app.geo

import com.google.gson.annotations.SerializedName

class IpLocation {
    @SerializedName("city")
    var city: String? = null
        private set

    /**
     * The "loc" value has no public getter; it shows up only in equals, hashCode and toString.
     */
    @SerializedName("loc")
    private var location: String? = null

    @SerializedName("org")
    var isp: String? = null
        private set

    @SerializedName("country")
    var country: String? = null
        private set

    @SerializedName("region")
    var region: String? = null
        private set

    @SerializedName("postal")
    var postal: String? = null
        private set

    @SerializedName("ip")
    var ip: String? = null
        private set

    override fun hashCode(): Int {
        // The hash starts from ip and folds in each later field as 31 * result + fieldHash, with a
        // null field adding 0. It uses the same fields as equals, so equal objects hash alike. For
        // example, with only ip set, the result is ip's hash times 31 to the sixth power, in Int
        // arithmetic.
        var result = if (ip != null) ip!!.hashCode() else 0
        result = 31 * result + if (country != null) country!!.hashCode() else 0
        result = 31 * result + if (region != null) region!!.hashCode() else 0
        result = 31 * result + if (city != null) city!!.hashCode() else 0
        result = 31 * result + if (location != null) location!!.hashCode() else 0
        result = 31 * result + if (isp != null) isp!!.hashCode() else 0
        result = 31 * result + if (postal != null) postal!!.hashCode() else 0
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any object that isn't an IpLocation is unequal, with no field compared.
        if (other !is IpLocation) return false

        // Each check counts two nulls as equal and a null against a value as different.
        if (if (ip != null) ip != other.ip else other.ip != null) return false
        if (if (country != null) country != other.country else other.country != null) return false
        if (if (region != null) region != other.region else other.region != null) return false
        if (if (city != null) city != other.city else other.city != null) return false
        if (if (location != null) location != other.location else other.location != null) return false
        if (if (isp != null) isp != other.isp else other.isp != null) return false
        if (if (postal != null) postal != other.postal else other.postal != null) return false

        return true
    }

    override fun toString(): String {
        return "IpLocation(ip=$ip, country=$country, region=$region, city=$city, location=$location, isp=$isp, postal=$postal)"
    }
}
