/*
 * Three quick action groups, each holding a title value taken from AppResourceIds.
 */
package com.main.tv.data.enums

import os.AppResourceIds

enum class QuickActionType(val title: Int) {
    QUICK_ACTION(AppResourceIds.quickActionTitle),
    RECENTLY(AppResourceIds.recentlyTitle),
    LOCATION(AppResourceIds.locationTitle)
}
