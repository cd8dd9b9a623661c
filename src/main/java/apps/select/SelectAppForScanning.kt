/*
 * Lets the user choose which installed apps to scan, from a searchable list with per-app
 * checkboxes and a select-all control. SelectAppForScanningScreen reads the list, the selection
 * and a loading flag from AppSelectionViewModel, then passes plain values and callbacks down to
 * the stateless SelectAppScreen. SelectAppScreen derives one tri-state value from the items'
 * isChecked flags plus the set of selected paths; that value drives the header checkbox, the
 * bottom fade, the summary text and whether the confirm button is enabled. Each SelectAppItem
 * reports toggles upward as (checked, path) through onSelect, so only the view model changes the
 * selection.
 */
package apps.select

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import app.config.isProduction
import buttons.PrimaryButton
import app.settings2.AppFlags
import common.screenBackground
import app.compose.view.AppIconShape
import app.compose.view.SearchView
import app.compose.view.Toolbar
import app.theme4.Dimens
import app.theme4.FullScreenLoader as LoadingIndicator
import locals.LocalAppTheme
import app.navigation2.FeatureNavigatorViewModel
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import app.res.ResourceIds
import unnamed.BodyText
import unnamed.BodyText as FormattedText
import theme.AppTheme

/**
 * Screen that lets the user pick which apps to scan.
 *
 * Shows a loading indicator while the view model is busy and renders [SelectAppScreen].
 */
@Composable
fun SelectAppForScanningScreen(
    viewModel: AppSelectionViewModel = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"), key = "root"),
) {
    // Boolean flag; while it is true the loader is drawn. collectAsStateWithLifecycle stops
    // collecting while the lifecycle is below STARTED.
    val state = viewModel.progressState.collectAsStateWithLifecycle()
    // Both values are read on every composition and passed down unchanged; this composable keeps
    // no selection state of its own.
    val visibleApps: List<AppSelectionViewModel.AppItem> = viewModel.visibleApps
    val selectedApps: Set<String> = viewModel.selectedApps

    // Used as an effect key so the timing effect below runs again once the screen reaches RESUMED,
    // not only when the list changes.
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    // Records how long it took until the list was shown, in debug-panel builds only.
    LaunchedEffect(lifecycleState, visibleApps) {
        // Nothing is recorded until there is a list to show and the screen is resumed, so the time
        // is taken when rows are actually visible.
        if (visibleApps.isEmpty()) return@LaunchedEffect
        if (!lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) return@LaunchedEffect
        if (isProduction("productionWithDebugPanel")) {
            // AppFlags.retryDelayMillis is used as a start timestamp, and 0 means no measurement
            // is pending. The elapsed milliseconds are stored in AppFlags.fontScale as seconds: a
            // stamp taken 2500 ms ago stores 2.5f. Resetting it to 0 makes each stamp produce one
            // value only, even if the effect runs again.
            if (AppFlags.retryDelayMillis != 0L) {
                val delay = System.currentTimeMillis() - AppFlags.retryDelayMillis
                AppFlags.fontScale = delay / 1000f
                AppFlags.retryDelayMillis = 0L
            }
        }
    }

    // The loader is added on top of the screen's content; SelectAppScreen is still composed below
    // it, so the list keeps its state while loading.
    if (state.value) {
        LoadingIndicator()
    }

    // onBack and onDone both end in navigator.canNavigate(). onDone first writes
    // "select_app_screen" = true into the previous back-stack entry's savedStateHandle so that
    // screen can read the result. The safe-call chain writes nothing when there is no
    // navController or previous entry.
    SelectAppScreen(
        apps = visibleApps,
        selectedPaths = selectedApps,
        onSelect = { checked, name -> viewModel.setAppChecked(checked, name) },
        onSearch = { query -> viewModel.search(query) },
        onBack = { navigator.canNavigate() },
        onSelectAll = { viewModel.syncSelection() },
        onDone = {
            navigator.navController?.previousBackStackEntry?.savedStateHandle?.set("select_app_screen", true)
            navigator.canNavigate()
        },
        onRefresh = { viewModel.showAllApps() },
    )
}

/**
 * Stateless screen for choosing the apps to scan.
 *
 * Renders the selectable app list, the search bar + the select-all header.
 *
 * @param apps List of all visible apps.
 * @param selectedPaths Path of currently selected apps.
 * @param onSelect Invoked when the user toggles an app.
 * @param onSearch Invoked when the user types a search query.
 * @param onBack Invoked when the user taps the toolbar's back action.
 * @param onSelectAll Invoked when the user taps the select-all checkbox.
 * @param onDone Invoked when the user taps the confirm button.
 * @param onRefresh Passed to the search field.
 */
@Composable
fun SelectAppScreen(
    theme: AppTheme = LocalAppTheme.current,
    darkTheme: Boolean = theme.isDark(),
    apps: List<AppSelectionViewModel.AppItem>,
    selectedPaths: Set<String> = emptySet(),
    onSelect: (Boolean, String) -> Unit,
    onSearch: (String) -> Unit = {},
    onBack: () -> Unit = {},
    onSelectAll: () -> Unit = {},
    onDone: () -> Unit = {},
    onRefresh: () -> Unit = {},
) {
    // Derive the tri-state of the select-all checkbox from the current selection.
    val selectAllState by remember(selectedPaths, apps) {
        // The remember keys make a new derived state whenever the apps list or the selection set
        // is a different instance; the calculation itself reads plain parameters, not snapshot
        // state.
        derivedStateOf { computeSelectAllState(apps, selectedPaths) }
    }

    val backgroundColor = colorResource(theme.divider())
    // Colours for the bottom fade: two opaque copies of the screen background and one at 30%
    // alpha. The list is rebuilt only when the resolved colour changes, for example after a theme
    // switch.
    val dividerColor = remember(backgroundColor) {
        listOf(
            backgroundColor,
            backgroundColor,
            backgroundColor.copy(alpha = 0.3f),
        )
    }

    // Largest number of apps seen so far; shown as the total in the selection summary.
    var selectedCount by remember { mutableIntStateOf(0) }

    // The value only ever grows. If 40 apps are listed and a search narrows the list to 5, it
    // stays at 40, so the summary total does not shrink while filtering. On the first frame it is
    // still 0 and is updated after composition.
    LaunchedEffect(apps.size, selectedCount) {
        if (selectedCount < apps.size) {
            selectedCount = apps.size
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .screenBackground(theme.divider())
            .systemBarsPadding()
            .padding(bottom = Dimens.dp16),
    ) {
        Toolbar(
            theme,
            stringResource(ResourceIds.title),
            colorResource(theme.divider()),
            onClickAction = onBack,
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = Dimens.dp16),
        ) {
            Spacer(modifier = Modifier.height(Dimens.headerSpacing))
            BodyText(
                text = stringResource(ResourceIds.header),
                color = colorResource(theme.textSecondary()),
            )
            Spacer(modifier = Modifier.height(Dimens.dp16))
            SearchView(
                stringResource(ResourceIds.searchHint),
                theme,
                Modifier.fillMaxWidth(),
                true,
                onRefresh,
                onValueChange = onSearch,
            )
            Spacer(modifier = Modifier.height(Dimens.dp16))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.dp16),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BodyText(
                    text = stringResource(ResourceIds.selectAll),
                    color = colorResource(theme.textSecondary()),
                    modifier = Modifier
                        .weight(1f)
                        .padding(bottom = Dimens.smallSpacing),
                )
                TriStateCheckbox(
                    state = selectAllState,
                    onClick = onSelectAll,
                    colors = CheckboxDefaults.colors(
                        uncheckedColor = colorResource(theme.uncheckedControl()),
                        checkedColor = colorResource(theme.accent()),
                        checkmarkColor = Color.White,
                    ),
                )
            }
            Spacer(modifier = Modifier.height(Dimens.sectionSpacing))
            // With no visible apps, for example when a search matches nothing, the list and its
            // fade are replaced by a centred empty-state message.
            if (apps.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                ) {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.BottomCenter,
                    ) {
                        // The rounded background is drawn first and the clip follows it, so
                        // pressed-row ripples stay inside the rounded corners.
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(
                                    colorResource(theme.surface()),
                                    RoundedCornerShape(Dimens.cornerRadius),
                                )
                                .clip(RoundedCornerShape(Dimens.cornerRadius)),
                        ) {
                            items(apps) { item ->
                                SelectAppItem(
                                    theme = theme,
                                    appName = item.appName,
                                    path = item.path,
                                    icon = item.icon,
                                    checked = item.isChecked,
                                    onSelect = onSelect,
                                )
                            }
                        }
                        // Fade over the bottom of the list while nothing is selected.
                        if (selectAllState == ToggleableState.Off) {
                            // startY is Float.MAX_VALUE and endY is 0, so the gradient runs from
                            // the bottom upward. The first colour sits at the bottom edge of the
                            // 30 dp strip, and the colour turns 30% transparent toward the top.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(30.dp)
                                    .background(
                                        Brush.verticalGradient(
                                            colors = dividerColor,
                                            startY = Float.MAX_VALUE,
                                            endY = 0f,
                                        ),
                                    ),
                            )
                        }
                    }
                }
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    BodyText(
                        text = stringResource(ResourceIds.empty),
                        color = colorResource(theme.textTertiary()),
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            // The state is Off only when no item is checked and the selection set is empty. In
            // every other state the summary shows the selected path count against the largest list
            // size seen.
            if (selectAllState == ToggleableState.Off) {
                BodyText(
                    text = stringResource(ResourceIds.noneSelected),
                    color = colorResource(theme.textSecondary()),
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = Dimens.dp16, bottom = Dimens.sectionSpacing),
                )
            } else {
                FormattedText(
                    text = stringResource(ResourceIds.selectionSummary, selectedPaths.size, selectedCount),
                    color = colorResource(theme.textTertiary()),
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = Dimens.dp16, bottom = Dimens.sectionSpacing),
                )
            }
            // Confirming requires some selection: the button is disabled exactly in the Off state.
            // In the dark theme the button is taller.
            PrimaryButton(
                text = stringResource(ResourceIds.done),
                enabled = selectAllState != ToggleableState.Off,
                color = colorResource(theme.accent()),
                modifier = Modifier
                    .height(if (darkTheme) Dimens.largeButtonHeight else Dimens.buttonHeight)
                    .fillMaxWidth(),
                onClick = onDone,
            )
        }
    }
}

/**
 * Single row in the app list: icon + name + checkbox, followed by a divider.
 */
@Composable
fun SelectAppItem(
    theme: AppTheme,
    appName: String,
    path: String,
    icon: ImageBitmap,
    checked: Boolean,
    onSelect: (Boolean, String) -> Unit,
) {
    // Used by the checkbox itself, which supplies its new value; it forwards that value together
    // with this row's path.
    val onCheckedChange: (Boolean) -> Unit = remember(path) {
        { isChecked -> onSelect(isChecked, path) }
    }
    // Used for taps anywhere on the row. It sends the inverse of the current checked value, and
    // checked is a remember key so the inverted value is never stale. For example, a checked row
    // sends (false, path).
    val lambdaValue: () -> Unit = remember(path, checked) {
        { onSelect(!checked, path) }
    }

    Column {
        Row(
            modifier = Modifier
                .clickable(onClick = lambdaValue)
                .padding(horizontal = Dimens.dp16),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // contentDescription is null, so accessibility services treat the icon as decorative;
            // the app name in the Text beside it carries the meaning.
            Image(
                bitmap = icon,
                contentDescription = null,
                modifier = Modifier
                    .padding(end = Dimens.smallSpacing)
                    .size(Dimens.appIconSize)
                    .clip(AppIconShape),
                contentScale = ContentScale.FillWidth,
            )
            Text(
                text = appName,
                modifier = Modifier.weight(1f),
                color = colorResource(theme.textPrimary()),
            )
            Checkbox(
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = CheckboxDefaults.colors(
                    uncheckedColor = colorResource(theme.uncheckedControl()),
                    checkedColor = colorResource(theme.accent()),
                    checkmarkColor = Color.White,
                ),
            )
        }
        // Every row draws its own divider, including the last row in the list.
        Divider(
            modifier = Modifier.padding(horizontal = Dimens.dp16),
            color = colorResource(theme.separator()),
        )
    }
}

/**
 * The cases are checked in order. Example with 3 apps: all 3 checked and a non-empty set gives On;
 * 1 checked gives Indeterminate; none checked and an empty set gives Off. If none of the visible
 * items is checked but the set is not empty, the result is Indeterminate. An empty list with a
 * non-empty set gives On, because none on an empty list is true.
 */
private fun computeSelectAllState(
    apps: List<AppSelectionViewModel.AppItem>,
    selected: Set<String>,
): ToggleableState {
    return when {
        apps.none { !it.isChecked } && selected.isNotEmpty() -> ToggleableState.On
        apps.any { it.isChecked } -> ToggleableState.Indeterminate
        selected.isEmpty() -> ToggleableState.Off
        else -> ToggleableState.Indeterminate
    }
}
