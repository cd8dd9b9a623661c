/*
 * Converts location-category response data into the screen-state model, mapping each data list
 * element by element into its model type while keeping order and fields. toScreenState is the
 * entry point: categories become badges, countries become summaries, cities become location items,
 * and groups are wrapped in ItemWrapper. Groups recurse through mapGroups and wrapGroups, so
 * nested groups are converted to whatever depth the data has.
 */
@file:JvmName("LocationMapper")

package location.mapping

import app.location.LocationCategoriesResponse
import app.location.LocationCategoriesResponseData
import app.location.LocationCategory
import app.location.LocationCategoryData
import app.location.LocationCity
import app.location.LocationCityData
import app.location.LocationCountry
import app.location.LocationCountryData
import app.location.LocationIpAddress
import app.location.LocationItems
import app.location.LocationItemsData
import source.LocationIconSource
import model.LocationIconValue
import wrapper.ItemWrapper

fun LocationCategoriesResponseData.toScreenState(): LocationCategoriesResponse {
    // Only the categories list goes through a null-tolerant mapper, so a null there gives an empty
    // badge list.
    return LocationCategoriesResponse(
        mapBadges(categories),
        mapSummaries(countries),
        mapLocationItems(locations),
        wrapGroups(items)
    )
}

fun LocationCityData.toLocationItem(): LocationCity {
    return LocationCity(
        region,
        name,
        countryCode,
        type,
        id,
        via,
        target,
        icon,
        phrases
    )
}

fun LocationItemsData.toGroupItem(): LocationItems {
    // The group's own items go back through mapGroups, which makes the conversion recursive.
    return LocationItems(type, id, mapGroups(items))
}

fun LocationCategoryData.toBadge(): LocationCategory {
    // The fifth constructor parameter keeps its default value.
    return LocationCategory(name, logo, id, phrases, weight = weight)
}

fun LocationCountryData.toSummary(): LocationCountry {
    return LocationCountry(code, name, id, icon, phrases)
}

fun LocationIconSource.toIconValue(): LocationIconValue {
    return LocationIconValue(name, value, extra)
}

/**
 * Each icon value becomes a LocationIpAddress with the same name, value and extra, in the same
 * order.
 */
fun List<LocationIconValue>.toIconModels(): List<LocationIpAddress> {
    val result = ArrayList<LocationIpAddress>()
    for (iconValue in this) {
        result.add(LocationIpAddress(iconValue.name, iconValue.value, iconValue.extra))
    }
    return result
}

fun mapBadges(list: List<LocationCategoryData>?): List<LocationCategory> {
    val result: MutableList<LocationCategory> = ArrayList()
    if (list != null) {
        for (category in list) {
            result.add(category.toBadge())
        }
    }
    return result
}

fun mapGroups(locationItemsList: List<LocationItemsData>): List<ItemWrapper<LocationItems>> {
    // Empty input returns the shared empty list. Any other input is handled the same way as in
    // wrapGroups.
    if (locationItemsList.isEmpty()) {
        return emptyList<ItemWrapper<LocationItems>>()
    }
    return wrapGroups(locationItemsList)
}

/**
 * Called directly for top-level groups and through mapGroups for nested ones. Each group is
 * converted first and then wrapped.
 */
fun wrapGroups(locationItemsList: List<LocationItemsData>): List<ItemWrapper<LocationItems>> {
    val list = ArrayList<ItemWrapper<LocationItems>>()
    for (group in locationItemsList) {
        list.add(ItemWrapper(group.toGroupItem()))
    }
    return list
}

fun mapLocationItems(locationItemsList: List<LocationCityData>): List<LocationCity> {
    val list: MutableList<LocationCity> = ArrayList()
    for (city in locationItemsList) {
        list.add(city.toLocationItem())
    }
    return list
}

fun mapSummaries(locationItemsList: List<LocationCountryData>): List<LocationCountry> {
    val list: MutableList<LocationCountry> = ArrayList()
    for (country in locationItemsList) {
        list.add(country.toSummary())
    }
    return list
}
