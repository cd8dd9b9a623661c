package app.location2

/** How a row of the location list is drawn. */
enum class LocationType {
    OPTIMAL,
    CITY,
    COUNTRY_AND_CITY,
    CATEGORY_AND_COUNTRY_AND_CITY,
    CATEGORY_AND_DOUBLE,
    DOUBLE_EXPAND,
}
