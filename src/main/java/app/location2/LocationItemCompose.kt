/*
 * Gathers everything one location row needs into a single record: category grouping, titles, icon
 * references, the linked Location2, favorite state, via and target country details, and optional
 * quality and ping readings. The companion object builds a fixed sample whose only input is the
 * icon.
 */
package app.location2

/**
 * Only qualitySignal, ping and connected have defaults, so every other field must be passed.
 * isFavorite is a var and is part of the generated equals and hashCode, so flipping it changes how
 * the item compares and hashes, for example inside a HashSet.
 */
data class LocationItemCompose(
    /** Category grouping */
    val categoryId: String?,
    val categoryName: String?,
    val categoryOrder: Int?,

    /** Item identification */
    val id: String?,
    val title: String,
    val subTitle: String?,

    /** Icons and visuals */
    val icon: Int?,
    val iconName: String?,
    val type: LocationType,
    val country: String?,
    val countryCode: String?,
    val countryImage: Int?,

    /** VPN location data */
    val vpnLocation: Location2?,

    /** User preferences */
    var isFavorite: Boolean,

    /** Advanced location info */
    val viaCountryCode: String?,
    val targetCountryCode: String?,
    val viaCountryImage: Int?,
    val targetCountryImage: Int?,
    val phrases: List<String>?,
    val qualitySignal : Int ?= null,
    val ping : Int ?= null,
    val connected : Boolean = false
) {
    /**
     * Holds the factory for a hard-coded item; it reads no stored or network data.
     */
    companion object {
        /**
         * Create a sample/mock item
         */
        fun createSample(icon: Int): LocationItemCompose {
            // The sample sets the via and target country codes to null on the item but to empty
            // strings inside Location2. It uses qualitySignal -1 and ping 42 and leaves connected
            // at its false default.
            return LocationItemCompose(
                categoryId = "1",
                categoryName = "Popular",
                categoryOrder = 1,
                id = "loc_1",
                title = "United States",
                subTitle = "New York",
                icon = icon,
                iconName = "us_icon",
                type = LocationType.COUNTRY_AND_CITY,
                country = "United States",
                countryCode = "US",
                countryImage = null,
                vpnLocation = Location2(
                    region = "US",
                    name = "New York",
                    countryCode = "US",
                    description = "Fast VPN Server in New York",
                    viaName = "",
                    viaCountryCode = "",
                    targetName = "",
                    targetCountryCode = "",
                    isOptimalLocation = false,
                    viaCountryIconRemote = null,
                    targetCountryIconRemote = null,
                    countryIconRemote = null
                ),
                isFavorite = false,
                viaCountryCode = null,
                targetCountryCode = null,
                viaCountryImage = null,
                targetCountryImage = null,
                phrases = listOf("Fast", "Secure", "Reliable"),
                qualitySignal = -1,
                ping = 42
            )
        }
    }
}
