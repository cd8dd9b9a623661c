/*
 * Builds the app settings screen. A stateful entry composable collects theme, language, app-info,
 * dialog and snackbar state from view models and passes plain values and callbacks to a stateless
 * layout composable. Clicks go back into the view model for tracking and to the root navigator for
 * the theme and language routes. Restore opens a reset confirmation dialog built by an extension
 * on SettingsViewModel. Tapping the version row copies version info on a coroutine scope tied to
 * the composition, and activity events from the view model are turned into activity launches.
 */
package app.settings.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.compose.view.AppIcon
import app.compose.view.CardShape
import app.compose.view.Toolbar
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import app.navigation2.FeatureNavigatorViewModel
import app.res.DrawableIds
import app.res.ResourceIds
import locals.LocalAppTheme
import app.theme3.ThemeViewModel
import app.theme4.Dimens
import app.theme4.UpdateSnackbar as SnackbarHandler
import app.theme4.SnackbarState
import app.ui.interactive.CustomRippleButton
import app.ui.interactive.InfoLabel
import app.ui.interactive.SettingsItem
import com.velverex.navigation.InternalSettingsNavigationApiImpl
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme
import unnamed.ActionText
import unnamed.LabelText
import unnamed.SectionHeaderText
import unnamed.TitleText

/**
 * Entry point that wires dependencies and state; every dependency has a Koin default, and the
 * navigator is resolved with the "root" qualifier so that it is a different instance from the
 * unqualified view models.
 */
@Composable
fun AppSettingsScreen(
    viewModel: SettingsViewModel = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    theme: AppTheme = LocalAppTheme.current,
    themeViewModel: ThemeViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED; this
    // nullable Boolean becomes themeFlag, where only true selects the system-theme subtitle.
    val selectedTheme by themeViewModel.themeChoices.collectAsStateWithLifecycle()
    val selectedLanguage by viewModel.languageState.collectAsStateWithLifecycle()
    val appInfo by viewModel.appInfoState.collectAsStateWithLifecycle()
    // Captured for the activity collector, which both starts the new activity from this context
    // and finishes the activity it resolves to.
    val context = LocalContext.current
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    val snackbarState by viewModel.snackbarState.collectAsStateWithLifecycle()
    val clipboardManager = LocalClipboardManager.current
    // This scope is cancelled when the screen leaves composition, so a copy still loading at that
    // point never reaches the clipboard.
    val coroutineScope = rememberCoroutineScope()
    // Copies the version info to the clipboard
    val onVersionClick: () -> Unit = remember {
        { coroutineScope.launch { viewModel.copyToClipboardCoroutine(clipboardManager) } }
    }
    // Opens each emitted activity and finishes the current one
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect starts once per entry into composition and is not restarted by
        // recomposition; collect suspends here for as long as the flow keeps running.
        viewModel.activityEvents.collect(NavigateToActivityCollector(context))
    }
    // UpdateSnackbar is imported under this alias and is called on every recomposition with the
    // latest snackbar state and the view model.
    SnackbarHandler(snackbarState, viewModel)
    // Renders whatever dialogState the view model currently exposes; showResetDialog below is the
    // path that hands a new DialogState to showDialog.
    AppDialog(dialogState)
    // A null language becomes an empty subtitle, and onBackClick calls canNavigate and discards
    // its result. Theme and language clicks record their tracking event before navigating.
    AppSettingsScreenInternal(
        theme = theme,
        themeFlag = selectedTheme,
        selectedLanguageName = selectedLanguage?.name ?: "",
        appInfo = appInfo,
        showSnackbar = snackbarState,
        onBackClick = { navigator.canNavigate() },
        onThemeClick = {
            viewModel.trackThemeClick()
            navigator.navigate(
                InternalSettingsNavigationApiImpl.navigationApiSerializer()
                    .route()
            )
        },
        onLanguageClick = { viewModel.trackLanguageClick()
            navigator.navigate(InternalSettingsNavigationApiImpl.languageNavigatorProvider().route()) },
        onRestoreClick = viewModel::showResetDialog,
        onVersionClick = onVersionClick,
    )

}
/**
 * Records the popup-shown and restore-click events, then shows the reset dialog. All three exits
 * call onDismissReset. Only the positive action goes on to resetSettings, and it does so after the
 * dismiss; negative and outside dismissal both record the popup as closed.
 */
private fun SettingsViewModel.showResetDialog() {
    trackRestorePopupShown()
    trackRestoreClick()
    showDialog(
        DialogState(
            show = true,
            dialogType = DialogType.RESET_SETTINGS,
            onPositiveAction = {
                trackRestorePopupRestoreClick()
                onDismissReset()
                resetSettings()
            },
            onNegativeAction = {
                trackRestorePopupClosed()
                onDismissReset()
            },
            onDismissAction = { trackRestorePopupClosed()
                onDismissReset() }
        )
    )

}
/**
 * Stateless layout that takes all data and callbacks as parameters. Top to bottom it shows the
 * toolbar, a card with the theme and language rows, a section header, the restore card, and a
 * bottom area holding the version button and the copied label.
 */
@Composable
fun AppSettingsScreenInternal(
    theme: AppTheme,
    themeFlag: Boolean?,
    selectedLanguageName: String,
    appInfo: String?,
    showSnackbar: SnackbarState,
    onBackClick: () -> Unit,
    onThemeClick: () -> Unit,
    onLanguageClick: () -> Unit,
    onRestoreClick: () -> Unit,
    onVersionClick: () -> Unit,
) {
    // Kept across recompositions and used only by the Restore text, whose clickable passes a null
    // indication, so that text shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Resolved once here for the Scaffold background; the toolbar and column resolve the same
    // resource again themselves.
    val color = colorResource(theme.backgroundColor)
    // In the content modifier chain the background is applied before any padding, so it fills the
    // whole area. The navigation-bar and Scaffold insets then come in, and the side and top
    // padding go last. No bottom padding is added, so the version area can sit at the bottom edge.
    Scaffold(
        topBar = {
            Toolbar(
                theme = theme,
                title = stringResource(ResourceIds.Settings),
                color = colorResource(theme.backgroundColor),
                modifier = Modifier.statusBarsPadding(),
                onClickAction = { onBackClick() }
            )
        },
        backgroundColor = color,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(theme.backgroundColor))
                .navigationBarsPadding()
                .padding(padding)
                .padding(start = Dimens.paddingMedium, top = Dimens.paddingMedium, end = Dimens.paddingMedium)
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Dimens.paddingCardTop),
                shape = RoundedCornerShape(Dimens.cornerRadius),
                backgroundColor = colorResource(theme.cardColor),
            ) {
                Column(
                    modifier = Modifier.background(colorResource(theme.cardColor))
                ) {
                    // Subtitle choice: themeFlag true gives ThemeSystem; false or null gives the
                    // current theme's nameRes. For example, with a null flag the row shows the
                    // active theme's own name.
                    SettingsItem(
                        title = stringResource(ResourceIds.Theme),
                        subtitle = stringResource(
                            if (themeFlag == true) {
                                ResourceIds.ThemeSystem
                            } else {
                                theme.nameRes
                            }
                        ),
                        theme = theme,
                        modifier = Modifier.padding(start = Dimens.paddingMedium, end = Dimens.paddingSmall),
                        showArrow = true,
                        showInfoIcon = true,
                        onClick = { onThemeClick() }
                    )
                    // Unlike the theme row, this row shows no arrow and passes no info-icon flag;
                    // its subtitle is the already-resolved language name.
                    SettingsItem(
                        title = stringResource(ResourceIds.Language),
                        subtitle = selectedLanguageName,
                        theme = theme,
                        modifier = Modifier.padding(start = Dimens.paddingMedium, end = Dimens.paddingSmall),
                        showArrow = false,
                        onClick = { onLanguageClick() }
                    )
                }
            }

            // The header text, colour and size are passed positionally, and only lineHeight and
            // modifier are named.
            SectionHeaderText(
                stringResource(ResourceIds.SectionTitle),
                colorResource(theme.sectionTitleColor),
                Dimens.sectionTitleSize,
                lineHeight = Dimens.sectionTitleLineHeight,
                modifier = Modifier.padding(top = Dimens.paddingSectionTop)
            )

            // Uses the shared CardShape instead of the RoundedCornerShape of the first card.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Dimens.paddingMedium),
                shape = CardShape,
                backgroundColor = colorResource(theme.cardColor),
            ) {
                Row(
                    modifier = Modifier.background(colorResource(theme.cardColor)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TitleText(
                        stringResource(ResourceIds.RestoreSettings),
                        colorResource(theme.textColor),
                        modifier = Modifier.padding(
                            start = Dimens.paddingMedium,
                            top = Dimens.paddingSmall,
                            bottom = Dimens.paddingSmall
                        )
                    )
                    // Takes all the free width of the row, which pushes the Restore text to the
                    // end.
                    Spacer(Modifier.weight(1f))
                    // Because clickable comes before padding, the end padding is inside the
                    // clickable region, so taps on that margin also trigger restore.
                    ActionText(
                        stringResource(ResourceIds.Restore),
                        colorResource(theme.accentColor),
                        modifier = Modifier
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = { onRestoreClick() }
                            )
                            .padding(end = Dimens.paddingMedium)
                    )
                }
            }

            // Fills the space left in the column and anchors both the version button and the
            // copied label to its bottom centre, where they overlap.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                // onVersionClick is given both as the button's onClick and through a clickable
                // modifier on the same button.
                CustomRippleButton(
                    onClick = onVersionClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onVersionClick),
                    rippleColor = colorResource(theme.accentColor),
                ) {
                    // Together with the matching spacer after the content, these equal weights
                    // split the free space evenly and centre the icon and label.
                    Spacer(Modifier.weight(1f))
                    // When appInfo is null only the two spacers remain, so the button shows no
                    // text but can still be clicked.
                    if (appInfo != null) {
                        AppIcon(
                            imageVector = ImageVector.vectorResource(DrawableIds.CopyIcon),
                            modifier = Modifier.size(Dimens.iconSize),
                            color = colorResource(theme.onAccentColor)
                        )
                        Spacer(Modifier.width(Dimens.paddingExtraSmall))
                        // appInfo is the format argument of VersionFormat.
                        LabelText(
                            stringResource(ResourceIds.VersionFormat, appInfo),
                            colorResource(theme.onAccentColor),
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(vertical = Dimens.paddingMedium)
                        )
                    }
                    Spacer(Modifier.weight(1f))
                }
                // Fully qualified, so it does not resolve to a scoped AnimatedVisibility overload.
                // The slide offsets equal the label's own height, so it slides in from just below
                // its final position and leaves downwards, shown only while showSnackbar.show is
                // true.
                androidx.compose.animation.AnimatedVisibility(
                    visible = showSnackbar.show,
                    enter = slideIn { IntOffset(0, it.height) },
                    exit = slideOut { IntOffset(0, it.height) }
                ) {
                    InfoLabel(
                        text = stringResource(ResourceIds.Copied),
                        theme = theme,
                        modifier = Modifier.padding(
                            horizontal = Dimens.paddingMedium,
                            vertical = Dimens.paddingExtraSmall
                        )
                    )
                }
            }
        }
    }
}
