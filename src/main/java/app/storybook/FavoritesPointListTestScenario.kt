package app.storybook

/**
 * selectedPointId defaults to null, so a scenario starts with no point selected.
 */
data class FavoritesPointListTestScenario(
    val name: String,
    val points: List<FavoritePointItem>,
    val selectedPointId: Int? = null,
)
