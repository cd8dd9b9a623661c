/*
 * Renders a full-screen selection list from the state of SyleViaViewModel: SyleViaScreen collects
 * that state and the view model's event flow, then passes the state and the onEvent callback to
 * SyleViaInternal. Each user action (confirm from the toolbar, select all from the pinned header,
 * toggling a row, clearing) is sent back as a SyleViaEvent, and the view model's next state
 * recomposes the list. Checkbox marks are derived only from state.all and state.selected and are
 * not kept as local UI state.
 */
package sylevia

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.state.ToggleableState
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import locals.AppLocals
import androidx.compose.foundation.background
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import app.navigation2.FeatureNavigatorViewModel
import theme.AppTheme
import app.constants.ConstantsImpl as DefaultDialogModifier
import sylevia.SyleViaEvent as EventSyleVia
import unnamed.AppText
import app.theme4.Dimens
import app.theme4.Logo
import app.ui.interactive.RectangularButton
import app.compose.view.Toolbar
import app.res.ResourceIds

@Composable
fun SyleViaScreen(
    viewModel: SyleViaViewModel = koinViewModel(),
    theme: AppTheme = AppLocals.current,
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes once it is back, so updates are not processed while the screen is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Confirm, the toolbar's back, goes back
    LaunchedEffect(Unit) { viewModel.eventsFlow.collect { navigator.canNavigate() } }
    // The loader is drawn in addition to the content, which is always composed
    if (state.isLoading) {
        Logo()
    }
    SyleViaInternal(theme, viewModel::onEvent, state)
}

@Composable
fun SyleViaInternal(
    theme: AppTheme = DefaultDialogModifier(),
    onEvent: (EventSyleVia) -> Unit,
    state: StateSyleVia
) {
    // The derivedStateOf reads a plain parameter, so the remember key on state is what makes it
    // recompute. Only sizes are compared: with 3 items, 3 selected gives On, 0 selected gives Off
    // and 1 selected gives Indeterminate.
    val selectionState by remember(key1 = state) {
        derivedStateOf {
            when {
                state.all.size == state.selected.size -> ToggleableState.On
                state.selected.isEmpty() && state.all.isNotEmpty() -> ToggleableState.Off
                else -> ToggleableState.Indeterminate
            }
        }
    }

    // True whenever at least one item is selected in a non-empty list, including when every item
    // is selected. It drives the enabled flag of the Clear button.
    val hasPartialSelection by remember(key1 = state) {
        derivedStateOf {
            state.selected.isNotEmpty() && state.all.isNotEmpty()
        }
    }
    // Remembered without a key, so the button receives the same lambda instance on every
    // recomposition, built around the onEvent passed on first composition.
    val onClear = remember { { onEvent(EventSyleVia.Clear) } }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor))
            .systemBarsPadding()
            .padding(Dimens.getVerticalPadding())
    ) {
        // The toolbar action sends Confirm; the resulting navigation is triggered through the
        // event flow collected in SyleViaScreen.
        Toolbar(
            title = stringResource(id = ResourceIds.syleViaTitle),
            theme = theme,
            modifier = Modifier.fillMaxWidth(),
            onClickAction = { onEvent(EventSyleVia.Confirm) }
        )
        Spacer(modifier = Modifier.height(Dimens.getVerticalPadding()))
        // The clear button is laid over the bottom of the list
        Box(contentAlignment = Alignment.BottomCenter) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                buildList(onEvent, state, theme, selectionState)
            }

            // Disabled only while nothing is selected or the list is empty.
            RectangularButton(
                text = "Clear",
                theme = theme,
                enabled = hasPartialSelection,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.getVerticalPadding(), vertical = Dimens.getSmallPadding()),
                clickAction = onClear
            )
        }
    }
}

/**
 * Builds three parts in order: a pinned Select All header, one row per entry of state.all, and a
 * trailing item. OptIn is required because stickyHeader is experimental foundation API.
 */
@OptIn(ExperimentalFoundationApi::class)
private fun LazyListScope.buildList(
    onEvent: (EventSyleVia) -> Unit,
    state: StateSyleVia,
    theme: AppTheme,
    selectionState: ToggleableState
) {
    // The header stays pinned at the top while rows scroll beneath it. Tapping the row or the
    // tri-state checkbox sends the same SelectAll event, and the view model decides what that does
    // for each selection state.
    stickyHeader {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onEvent(EventSyleVia.SelectAll) }
                .padding(Dimens.getHorizontalPadding()),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppText(
                text = "Select All",
                color = colorResource(id = theme.textColor),
                modifier = Modifier.weight(1f)
            )
            TriStateCheckbox(
                state = selectionState,
                onClick = { onEvent(EventSyleVia.SelectAll) },
                colors = CheckboxDefaults.colors(
                    uncheckedColor = colorResource(id = theme.checkboxUncheckedColor),
                    checkedColor = colorResource(id = theme.checkboxCheckedColor),
                    checkmarkColor = Color.White
                )
            )
        }
    }

    // Rows are keyed by ordinal, so ordinals must be unique within state.all, because LazyColumn
    // throws on duplicate keys. Using the name as contentType gives each entry its own content
    // type. The row's check mark comes from a contains lookup in state.selected.
    items(
        state.all,
        key = { it.ordinal },
        contentType = { it.name }
    ) {
        RowItem(
            EventSyleVia.ToggleItem(it.ordinal),
            onEvent,
            it.name,
            theme,
            state.selected.contains(it)
        )
    }
    // Appended after all rows and rendered by SyleViaComposables.composable, which receives this
    // item scope.
    item {
        SyleViaComposables.composable(this)
    }
}

/**
 * Row click and checkbox change both send the same prebuilt event, so either one toggles the item
 * once. The new value from onCheckedChange is ignored, and the mark shown comes only from
 * selected.
 */
@Composable
private fun RowItem(
    item: EventSyleVia,
    onEvent: (EventSyleVia) -> Unit,
    name: String,
    theme: AppTheme,
    selected: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onEvent(item) }
            .padding(Dimens.getHorizontalPadding()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,

        ) {
        AppText(
            text = name,
            color = colorResource(id = theme.textColor),
            modifier = Modifier
                .weight(1f)
        )
        Checkbox(
            checked = selected,
            onCheckedChange = { onEvent(item) },
            colors = CheckboxDefaults.colors(
                uncheckedColor = colorResource(id = theme.checkboxUncheckedColor),
                checkedColor = colorResource(id = theme.checkboxCheckedColor),
                checkmarkColor = Color.White
            )
        )
    }
}
