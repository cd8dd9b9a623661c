package location.mapper

import app.location4.LocationIpAddressData
import app.location2.LocationCategoriesResponse
import app.location2.LocationCategoriesResponseData
import app.location2.LocationCategory
import app.location2.LocationCategoryData
import app.location2.LocationCity
import app.location2.LocationCityData
import app.location2.LocationCountry
import app.location2.LocationCountryData
import app.location2.LocationIpAddress
import app.location2.LocationItems
import app.location2.LocationItemsData
import app.location2.LocationItem
import model.LocationIpAddressDB

fun mapLocationItems(locationItemsList: List<LocationCityData>) =
    locationItemsList.map { it.mapLocationItem() }

/**
 * An empty list returns emptyList() at once; this is the base case that ends the nested group
 * recursion.
 */
fun mapLocationsOrEmpty(locationItemsList: List<LocationItemsData>): List<LocationItem> {
    if (locationItemsList.isEmpty()) return emptyList()

    return mapLocationGroups(locationItemsList)
}

fun mapLocationGroups(
    locationItemsList: List<LocationItemsData>,
): List<LocationItem> {
    return locationItemsList.map { LocationItem(it.mapLocationGroup()) }
}

/**
 * A null list is treated as empty, so a response without categories maps to an empty list rather
 * than failing.
 */
fun mapServers(
    locationItemsList: List<LocationCategoryData>?
): List<LocationCategory> {
    return locationItemsList.orEmpty().map { it.mapServer() }
}

fun mapDevices(locationItemsList: List<LocationCountryData>): List<LocationCountry> {
    return locationItemsList.map { it.mapDevice() }
}

/**
 * The arguments are positional, so their order must match the LocationIpAddressData constructor:
 * region, address, then time.
 */
fun LocationIpAddressDB.toInfo(): LocationIpAddressData {
    return LocationIpAddressData(region, address, time)
}

/**
 * JvmName gives this extension the JVM name mapInfos, and Java callers must use that name.
 */
@JvmName("mapInfos")
fun List<LocationIpAddressData>.toDomain() = map {
    LocationIpAddress(
        region = it.region,
        address = it.address,
        time = it.time
    )
}

@JvmName("mapResponse")
fun LocationCategoriesResponseData.toDomain(): LocationCategoriesResponse {
    // These arguments are positional too: categories, countries, locations, then item groups, each
    // passed through its own mapper.
    return LocationCategoriesResponse(
        mapServers(categories),
        mapDevices(countries),
        mapLocationItems(locations),
        mapLocationGroups(items),
    )
}

fun LocationCityData.mapLocationItem(): LocationCity {
    return LocationCity(
        region = region,
        name = name,
        countryCode = countryCode,
        type = type,
        id = id,
        via = via,
        target = target,
        icon = icon,
        iconStatus = iconStatus,
        iconName = iconName,
        phrases = phrases,
    )
}

fun LocationItemsData.mapLocationGroup() = LocationItems(
    type = type,
    id = id,
    items = mapLocationsOrEmpty(items)
)

fun LocationCategoryData.mapServer() = LocationCategory(
    name = name,
    logo = logo,
    id = id,
    phrases = phrases,
    weight = weight
)

fun LocationCountryData.mapDevice() = LocationCountry(
    code = code,
    name = name,
    id = id,
    icon = icon,
    phrases = phrases,
)
