/*
 * Suspends while the settings view model reads its transition flag value.
 */
package com.ralvidor.connect

suspend fun refreshTransition(activity: MainActivity) {
    activity.getSettingsViewModel().getTransitionFlagValue()
}
