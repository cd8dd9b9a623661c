/*
 * Serializable route types for type-safe Compose navigation: the objects carry no arguments, while
 * AddToFavorites and SetupSteps carry their fields as route arguments; @Keep stops code shrinking
 * from removing or renaming them.
 */
package com.taldezo.mock_gps_impl.navigation

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** The routes of the mock-location tab's own graph (MockGpsNavigationImpl). */
@Keep
@Serializable
sealed interface MockGpsDestination {
    @Serializable data object Map : MockGpsDestination
    @Serializable data class AddToFavorites(val display: String) : MockGpsDestination
    @Serializable data object Favorites : MockGpsDestination
    @Serializable data object SetupDescription : MockGpsDestination
    @Serializable data class SetupSteps(val backNavigate: Boolean) : MockGpsDestination
    @Serializable data object Premium : MockGpsDestination
    @Serializable data object Onboarding : MockGpsDestination
}
