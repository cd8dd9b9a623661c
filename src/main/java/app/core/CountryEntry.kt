/*
 * A RegionEntry that also stores a country code; the other four values go to RegionEntry.
 */
package app.core

class CountryEntry(
    id: Int,
    name: String?,
    imageRes: Int,
    isSelected: Boolean,
    val countryCode: String,
) : RegionEntry(id, name, imageRes, isSelected) {

}
