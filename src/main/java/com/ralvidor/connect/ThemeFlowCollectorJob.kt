/*
 * Reapplies the theme each time the theme repository emits true. It uses the activity's stored
 * night mode, or the system's uiMode night bits when that is null; false and null emissions change
 * nothing.
 */
package com.ralvidor.connect

suspend fun collectThemeFlow(activity: MainActivity) {
    activity.getThemeManagerOf().getThemeRepository().collect { isNightMode ->
        if (isNightMode == true) {
            val current = activity.getNightMode()
            // 0x30 masks the night-mode bits of uiMode
            val systemUiMode = current ?: (activity.resources.configuration.uiMode and 0x30)
            activity.updateThemeMode(activity.isNightModeAt(systemUiMode))
        }
    }
}
