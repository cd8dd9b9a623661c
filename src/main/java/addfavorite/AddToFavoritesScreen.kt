/*
 * Lets the user name a map point and save it as a favourite. addToFavoritesScreen reads the name,
 * coordinates, save result and snackbar from GpsFavoriteViewModel, seeds the coordinates from the
 * route's display text, and passes the states and view-model calls down to addToFavoritesInternal,
 * which only draws. Once a save yields a point, that point is written to the previous back-stack
 * entry under "point", and the navigator is then called, the same call the cancel path makes.
 */
package addfavorite

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.compose.view.Toolbar
import app.location.favorite.GpsFavoriteViewModel
import app.navigation2.FeatureNavigatorViewModel
import app.settings2.background
import app.theme4.Dimens.dp16
import app.theme4.SnackbarState
import app.theme4.Dimens.dp8
import app.ui.interactive.RectangularButton
import com.ralvidor.connect.R
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme

/**
 * Adds a point to the mock-location favourites (not in the tree; written from the
 * AddToFavorites route, which carries the point's coordinates as shown, and GpsFavoriteViewModel's
 * calls): a name, the coordinates, save; a saved point leaves the screen.
 */
@Composable
fun addToFavoritesScreen(
    display: String,
    theme: AppTheme = LocalAppTheme.current,
    viewModel: GpsFavoriteViewModel = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
) {
    // Kept for saveFavorite, which takes a Context.
    val context = LocalContext.current
    // These are read by delegation, so each change of the view model's name, coordinates or save
    // state recomposes the screen.
    val name by viewModel.name
    val coordinates by viewModel.coordinates
    val saved by viewModel.saveState
    val snackbar by viewModel.snackbarState.collectAsStateWithLifecycle()

    // Seeds the coordinates only while the view model holds none. Coordinates already set or typed
    // are not overwritten, for example ones kept in a view model that outlives the composable. A
    // new display value restarts the effect, but it is still ignored once coordinates exist.
    LaunchedEffect(display) { if (viewModel.coordinates.value.isEmpty()) viewModel.setCoordinates(display) }
    // A saved point goes back to the screen below (the map), as the favourites list hands back its pick.
    LaunchedEffect(saved) {
        // A null second element means no point was saved yet, and the effect then does nothing.
        if (saved.second == null) return@LaunchedEffect
        // The safe calls make this a no-op when there is no controller or previous entry, and the
        // navigator is still called afterwards.
        navigator.navController?.previousBackStackEntry?.savedStateHandle?.set("point", saved)
        navigator.canNavigate()
    }

    // Arguments go by position and must keep the order of addToFavoritesInternal's parameters: the
    // theme, the three states, then cancel, save and the two change handlers.
    addToFavoritesInternal(
        theme, name, coordinates, snackbar,
        {
            viewModel.trackCancelClicked()
            navigator.canNavigate()
        },
        { viewModel.saveFavorite(context) { viewModel.clearSnackbar() } },
        viewModel::setName,
        viewModel::setCoordinates,
    )
}

/** The screen's body: the two fields, the snackbar's text and the save button (the storybook shows it too). */
@Composable
fun addToFavoritesInternal(
    theme: AppTheme,
    name: String,
    coordinates: String,
    snackbar: SnackbarState,
    onCancel: () -> Unit,
    onSave: () -> Unit,
    onNameChange: (String) -> Unit,
    onCoordinatesChange: (String) -> Unit,
) {
    // The typed texts and the labels in the theme's text colours, on the screen's background.
    val text = colorResource(theme.textColor())
    // Focused labels take the main text colour and unfocused ones the secondary colour, and both
    // fields share these colours.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = text, unfocusedTextColor = text,
        focusedLabelColor = text, unfocusedLabelColor = colorResource(theme.textSecondary())
    )
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.backgroundColor())
            .systemBarsPadding()
            .padding(horizontal = dp16)
    ) {
        Toolbar(theme, stringResource(R.string.mock_gps_add_favorite_title), onClickAction = onCancel)
        Spacer(Modifier.height(dp16))
        OutlinedTextField(
            value = name,
            onValueChange = onNameChange,
            label = { Text(stringResource(R.string.mock_gps_favorite_name)) },
            singleLine = true,
            colors = fieldColors,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(dp8))
        OutlinedTextField(
            value = coordinates,
            onValueChange = onCoordinatesChange,
            label = { Text(stringResource(R.string.mock_gps_favorite_coordinates)) },
            singleLine = true,
            colors = fieldColors,
            modifier = Modifier.fillMaxWidth()
        )
        // The message shows inline under the fields, only while the snackbar state asks for it.
        if (snackbar.show) {
            Spacer(Modifier.height(dp8))
            Text(snackbar.message, color = colorResource(theme.textColor()))
        }
        // The weighted spacer takes up the free height, which pins the save button to the bottom
        // above the system bars.
        Spacer(Modifier.weight(1f))
        RectangularButton(
            text = stringResource(R.string.mock_gps_favorite_save),
            theme = theme,
            textColor = Color.White,
            modifier = Modifier.fillMaxWidth().padding(bottom = dp16),
            clickAction = onSave
        )
    }
}
