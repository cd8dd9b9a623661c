package app.storybook

import app.theme4.SnackbarState

/**
 * Only name is required; the other fields default to blank and SnackbarState.EMPTY.
 */
data class AddToFavoritesTestScenario(
    val name: String,
    val initialName : String = "",
    val initialCoordinates : String = "",
    val snackBar : SnackbarState = SnackbarState.EMPTY
)
