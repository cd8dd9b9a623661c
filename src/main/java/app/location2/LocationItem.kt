package app.location2

/** A node of the location tree: a category, country or city entry and the nodes under it. */
data class LocationItem(
    val value: LocationItems,
) {
    val children: List<LocationItem>
        get() = value.items
}
