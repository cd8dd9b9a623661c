package app.location2

/** The rows shown together in a tab of the location list (one country, or one row alone). */
data class LocationGroup(
    val locations: List<LocationItemCompose>,
)
