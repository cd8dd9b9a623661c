/*
 * Shows the user's favorite GPS points and lets them pick one or delete one. FavoritesPointsList
 * reads dialog, selected-favorite and selection state from the view model, builds back, select and
 * delete callbacks, and passes them down through FavoritesPointListInternal to each
 * FavoritePointListItem row. A delete only happens after a confirmation dialog. When the view
 * model reports a selection, the pair is handed back to the previous back-stack entry.
 */
package app.favorites

import androidx.compose.foundation.background
import unnamed.bodyMediumTextPlain
import unnamed.captionRegularLText
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.compose.view.Toolbar
import app.dialog.DialogState
import app.dialog.DialogType
import app.dialog.AppDialog
import app.gps.GpsPoint
import app.navigation2.FeatureNavigatorViewModel
import app.res.ResourceIds
import locals.LocalAppTheme
import app.theme4.Dimens
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme

@Composable
fun FavoritesPointsList(
    viewModel: GpsFavoritesViewModel = koinViewModel(),
    navViewModel: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    theme: AppTheme = LocalAppTheme.current
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // screen shows the last value it received until it resumes.
    val dialogState = viewModel.dialogState.collectAsStateWithLifecycle()
    val selectedFavorite = viewModel.favoritesFlow.collectAsStateWithLifecycle()
    // A new SnapshotStateList is built from a copy of the favorites on every recomposition, so the
    // rows show the favorites as they were at that recomposition.
    val tempList = viewModel.favorites.toList()
    val list = SnapshotStateList<GpsPoint>()
    list.addAll(tempList)
    val selectionState = viewModel.selectionState

    // Back does not pop the stack here; it only calls showLoading on the root navigator view
    // model.
    val onPressBack = {
        navViewModel.showLoading()
    }
    val select = { pointId: Int ->
        viewModel.selectFavorite(pointId)
    }
    // Delete never removes a point directly: it records the request and opens a
    // DELETE_FROM_FAVORITES dialog. The point is deleted only in the positive action, after the
    // dialog is reset; dismissing only records the cancel and resets.
    val delete = { pointId: Int ->
        viewModel.trackDeleteRequestClicked()
        viewModel.showDialog(
            DialogState(
                true,
                DialogType.DELETE_FROM_FAVORITES,
                onPositiveAction = {
                    viewModel.trackDeleteClicked()
                    viewModel.resetDialog()
                    viewModel.deleteFavorite(pointId)
                },
                onDismissAction = {
                    viewModel.trackDeleteCancelClicked()
                    viewModel.resetDialog()
                }
            )
        )
    }
    // Reading the .value fields during composition makes a change in any of them recompose the
    // screen.
    val dialogStateValue = dialogState.value
    val selectedFavoriteValue = selectedFavorite.value
    val selectionPair = selectionState.value

    // Passes the chosen point back to the previous screen; a "select favorite" action also leaves this screen
    LaunchedEffect(selectionPair) {
        // Both parts must be set: a pair like ("", point) or ("select favorite", null) writes
        // nothing back.
        if (selectionState.value.first.isNotEmpty() && selectionState.value.second != null) {
            navViewModel.navController?.previousBackStackEntry?.savedStateHandle?.set("point", selectionState.value)
            // Only the exact action "select favorite" also triggers showLoading; any other
            // non-empty action only stores the pair under "point".
            if (selectionState.value.first == "select favorite") navViewModel.showLoading()
        }
    }

    // The dialog receives the current state on every recomposition and is emitted before the list.
    AppDialog(dialogStateValue)
    FavoritesPointListInternal(theme, list, selectedFavoriteValue, onPressBack, select, delete)
}

@Composable
fun FavoritesPointListInternal(
    theme: AppTheme,
    points: SnapshotStateList<GpsPoint>,
    selectedValue: GpsPoint?,
    back: () -> Unit,
    select: (Int) -> Unit,
    delete: (Int) -> Unit
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(colorResource(theme.pageBackgroundColor))
            .statusBarsPadding()
            .padding(Dimens.dp16, 0.dp, Dimens.dp16, Dimens.dp16)
            .navigationBarsPadding()
    ) {
        Toolbar(
            theme,
            stringResource(ResourceIds.favorites_title),
            onClickAction = back
        )
        Spacer(Modifier.height(Dimens.dp16))
        LazyColumn(Modifier
            .fillMaxWidth()
            .background(colorResource(theme.dividerColor), RoundedCornerShape(Dimens.cornerRadius))) {
            // LazyColumn keys must be unique, so two favorites with the same id would make Compose
            // throw; stable id keys also keep row state attached to the right point when the list
            // changes.
            items(
                items = points,
                key = { item: GpsPoint -> item.id }) { item ->
                FavoritePointListItem(
                    theme,
                    selectedValue != null && item.id == selectedValue.id && selectedValue.activated,
                    item,
                    select,
                    delete
                )
            }
        }
    }
}

@Composable
fun FavoritePointListItem(
    theme: AppTheme,
    selected: Boolean,
    point: GpsPoint,
    select: (Int) -> Unit,
    delete: (Int) -> Unit
) {
    // Tapping anywhere on the row selects it, the same as tapping the favorite icon; only the
    // delete icon has a different action.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable { select(point.id) }
                .padding(Dimens.dp16, Dimens.dp76, 0.dp, Dimens.dp76)
        ,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all width left after the two icons, so long names and
        // coordinates are cut to one ellipsized line instead of pushing the icons out.
        Column(
            modifier = Modifier
                .padding(end = 1.dp)
                .weight(1f)
        ) {
            bodyMediumTextPlain(
                point.name,
                colorResource(theme.titleColor),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            captionRegularLText(
                point.displayCoordinates,
                colorResource(theme.secondaryColor),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The selected and unselected branches differ only in icon and tint; both still call
        // select with the same id.
        if (selected) {
            Icon(
                imageVector = ImageVector.vectorResource(theme.selectedFavoriteIcon),
                contentDescription = "",
                modifier =
                    Modifier
                        .size(Dimens.dp24)
                        .clickable { select(point.id) },
                tint = colorResource(theme.selectedFavoriteColor)
            )
        }
        else {
            Icon(
                imageVector = ImageVector.vectorResource(theme.favoriteIcon),
                contentDescription = "",
                modifier =
                    Modifier
                        .size(Dimens.dp24)
                        .clickable { select(point.id) },
                tint = colorResource(theme.secondaryColor)
            )
        }
        // This icon calls delete, which opens the confirmation dialog rather than removing the
        // point.
        Icon(
            imageVector = ImageVector.vectorResource(theme.deleteIcon),
            contentDescription = "",
            modifier =
            Modifier
                .size(Dimens.dp24)
                .clickable { delete(point.id) },
            tint = colorResource(theme.secondaryColor)
        )
    }
}
