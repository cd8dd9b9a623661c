/*
 * Named storybook case of GPS points, optionally with a selected point id.
 */
package app.storybook

import app.gps.GpsPoint

data class FavoritesPointListTestScenario(
    val name: String,
    val points: List<GpsPoint>,
    val selectedPointId: Int? = null,
)
