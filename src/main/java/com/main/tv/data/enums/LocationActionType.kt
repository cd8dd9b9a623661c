/*
 * Names the kinds of location action as enum constants.
 */
package com.main.tv.data.enums

/**
 * No constant passes arguments, so each keeps icon and title at -1.
 */
enum class LocationActionType(val icon: Int = -1, val title: Int = -1) {
    QUICK_ACTION_LOCATION_SEARCH,
    QUICK_ACTION_LOCATION_OPTIMAL,
    LOCATION,
    DOUBLE_LOCATION,
    RECENTLY_LOCATION,
    RECENTLY_DOUBLE_LOCATION,
}
