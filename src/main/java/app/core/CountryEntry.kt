package app.core

/**
 * A RegionEntry that also carries a country code, which is never null.
 */
class CountryEntry(
    id: Int,
    name: String?,
    index: Int,
    visible: Boolean,
    val countryCode: String,
) : RegionEntry(id, name, index, visible) {

}
