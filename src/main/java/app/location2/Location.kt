/*
 * Holds one selectable location: server id, region, display name, coordinates and load as strings,
 * plus optional via and target routing names and icons. The primary constructor carries every
 * field that equality sees, while the secondary one builds a location from names and icons alone.
 * equals and hashCode are written by hand so the two ByteArray icons are compared by content, not
 * by the array reference that generated data-class members would use.
 */
package app.location2

data class Location(
    val id: Long,
    val region: String,
    var name: String,
    val description: String,
    val priority: Int,
    val countryCode: String,
    val type: Int,
    val latitude: String,
    val longitude: String,
    val networkLoad: String,
    val favorite: Boolean,
    val viaName: String = "",
    val viaCountryCode: String = "",
    val targetName: String = "",
    val targetCountryCode: String = "",
    val viaCountryIconRemote: ByteArray? = null,
    val targetCountryIconRemote: ByteArray? = null,
    val countryIconRemote: String? = null,
    var isOptimalLocation: Boolean = false,
    val isNORBERIO: Boolean? = false,
    var isAutoConnectLocation: Boolean? = false
) {
    /** When the server's default settings made this the location (ms); 0 when they did not. */
    var connectedAt: Long = 0L

    /**
     * Builds a location with no server data: id, priority and type become 0; latitude, longitude
     * and networkLoad become empty strings; favorite becomes false; isAutoConnectLocation keeps
     * its default false. The non-nullable isNORBERIO argument is passed into the nullable
     * property, so it is never null here.
     */
    constructor(
        region: String,
        name: String,
        countryCode: String,
        description: String,
        viaName: String,
        viaCountryCode: String,
        targetName: String,
        targetCountryCode: String,
        isOptimalLocation: Boolean,
        viaCountryIconRemote: ByteArray?,
        targetCountryIconRemote: ByteArray?,
        countryIconRemote: String?,
        isNORBERIO: Boolean = false
    ) : this(
        0L,
        region,
        name,
        description,
        0,
        countryCode,
        0,
        "",
        "",
        "",
        false,
        viaName,
        viaCountryCode,
        targetName,
        targetCountryCode,
        viaCountryIconRemote,
        targetCountryIconRemote,
        countryIconRemote,
        isOptimalLocation,
        isNORBERIO
    )

    // Byte arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Also rejects null, because other?.javaClass is then null and differs from this class.
        if (javaClass != other?.javaClass) return false

        // Smart cast so the remaining checks can read other's properties directly.
        other as Location

        // Every constructor property is compared, but connectedAt is not, so two locations that
        // differ only in connection time are equal.
        if (id != other.id) return false
        if (region != other.region) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (priority != other.priority) return false
        if (countryCode != other.countryCode) return false
        if (type != other.type) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (networkLoad != other.networkLoad) return false
        if (favorite != other.favorite) return false
        if (viaName != other.viaName) return false
        if (viaCountryCode != other.viaCountryCode) return false
        if (targetName != other.targetName) return false
        if (targetCountryCode != other.targetCountryCode) return false
        // For each nullable array, both null counts as equal, exactly one null as unequal, and two
        // arrays as equal only when their bytes match, e.g. two separate arrays holding [1, 2].
        if (viaCountryIconRemote != null) {
            if (other.viaCountryIconRemote == null) return false
            if (!viaCountryIconRemote.contentEquals(other.viaCountryIconRemote)) return false
        } else if (other.viaCountryIconRemote != null) return false
        if (targetCountryIconRemote != null) {
            if (other.targetCountryIconRemote == null) return false
            if (!targetCountryIconRemote.contentEquals(other.targetCountryIconRemote)) return false
        } else if (other.targetCountryIconRemote != null) return false
        // countryIconRemote is a String, so contentEquals compares characters and gives the same
        // result as ==.
        if (countryIconRemote != null) {
            if (other.countryIconRemote == null) return false
            if (!countryIconRemote.contentEquals(other.countryIconRemote)) return false
        } else if (other.countryIconRemote != null) return false
        // name, isOptimalLocation and isAutoConnectLocation are vars that take part in equals and
        // hashCode, so changing one changes the object's equality and hash.
        if (isOptimalLocation != other.isOptimalLocation) return false
        // Nullable Booleans: null equals only null.
        if (isNORBERIO != other.isNORBERIO) return false
        if (isAutoConnectLocation != other.isAutoConnectLocation) return false

        return true
    }

    /**
     * Mirrors equals field by field, so equal locations hash alike. Each step multiplies the
     * running value by 31 and adds the next field's hash, and Int overflow simply wraps. For
     * example, id 1 gives 1, and an empty region adds 0, giving 31.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + region.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + description.hashCode()
        // priority and type are added as raw Ints, which is their own hash value.
        result = 31 * result + priority
        result = 31 * result + countryCode.hashCode()
        result = 31 * result + type
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + networkLoad.hashCode()
        result = 31 * result + favorite.hashCode()
        result = 31 * result + viaName.hashCode()
        result = 31 * result + viaCountryCode.hashCode()
        result = 31 * result + targetName.hashCode()
        result = 31 * result + targetCountryCode.hashCode()
        // Arrays contribute contentHashCode to match the content comparison in equals, and null
        // contributes 0.
        result = 31 * result + (viaCountryIconRemote?.contentHashCode() ?: 0)
        result = 31 * result + (targetCountryIconRemote?.contentHashCode() ?: 0)
        // A null countryIconRemote and an empty string both contribute 0, since "".hashCode() is
        // 0. The hashes can collide even though equals tells them apart.
        result = 31 * result + (countryIconRemote?.hashCode() ?: 0)
        result = 31 * result + isOptimalLocation.hashCode()
        result = 31 * result + (isNORBERIO?.hashCode() ?: 0)
        result = 31 * result + (isAutoConnectLocation?.hashCode() ?: 0)
        return result
    }
}
