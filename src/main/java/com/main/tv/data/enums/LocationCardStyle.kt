/*
 * Six location card styles; none passes icon or title, so each keeps -1.
 */
package com.main.tv.data.enums

enum class LocationCardStyle(val icon: Int = -1, val title: Int = -1) {
    QUICK_ACTION_LOCATION_SEARCH(),
    QUICK_ACTION_LOCATION_OPTIMAL(),
    LOCATION(),
    DOUBLE_LOCATION(),
    RECENTLY_LOCATION(),
    RECENTLY_DOUBLE_LOCATION()
}
