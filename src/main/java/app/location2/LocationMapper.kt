/*
 * Builds a Location2 by passing each LocationData property of the same name straight through as a
 * named argument, without any conversion.
 */
package app.location2

fun LocationData.toLocationItem(): Location2 {
    return Location2(
        id = id,
        region = region,
        name = name,
        description = description,
        priority = priority,
        countryCode = countryCode,
        type = type,
        latitude = latitude,
        longitude = longitude,
        networkLoad = networkLoad,
        favorite = favorite
    )
}
