/*
 * Shows the VPN protocol picker and reacts to one-off signals from the two view models.
 * VpnProtocolScreen collects flows from VpnProtocolViewModel and VpnViewModel, turns the
 * Shadowsocks alert, protocol-unavailable and navigate-home signals into dialogs or navigation
 * inside LaunchedEffect blocks, and passes plain values to VpnProtocolScreenInternal. That
 * composable draws a fixed list of VpnProtocolItemRow entries, each keyed by an integer protocol
 * index. A tap on a row sends that index back to VpnViewModel.checkSelectProtocol. The selected
 * index then flows back through selectedProtocol and moves the radio mark.
 */
package app.ui.vpnprotocol

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.constant.NavigationType
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import app.config.isFlavor
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import app.navigation2.FeatureNavigatorViewModel
import feature.BottomBarHolderApi
import app.location2.Location2
import app.res.ResourceIds
import app.theme4.Dimens
import app.theme4.UpdateSnackbar
import app.vpn.di.VpnViewModel
import app.compose.view.Toolbar
import app.ui.interactive.NotificationSnackbar
import locals.LocalAppTheme
import theme.AppTheme
import unnamed.SubtitleText
import unnamed.TitleText
import vpn.ServerTypeConstants

/**
 * Entry composable whose dependencies default to Koin lookups; the navigator is the instance
 * registered under the "root" qualifier, so navigation from here acts on the top-level graph.
 */
@Composable
fun VpnProtocolScreen(
    launchType: NavigationType,
    viewModel: VpnProtocolViewModel = koinViewModel(),
    vpnViewModel: VpnViewModel = koinViewModel(),
    bottomBarHolder: BottomBarHolderApi = koinInject(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"))
) {
    val theme = LocalAppTheme.current
    val selectedProtocol by vpnViewModel.selectedProtocol.collectAsStateWithLifecycle()
    // Kept as State objects rather than delegated values so that isFormValid reads .value inside
    // derivedStateOf, which makes the derived flag follow every new location emission.
    val primaryLocation = viewModel.conflictFlow.collectAsStateWithLifecycle()
    val secondaryLocation = viewModel.locationsFlow.collectAsStateWithLifecycle()
    val secondaryLocationEnabled by viewModel.autoConnectFlow.collectAsStateWithLifecycle()
    val dialogValue by viewModel.dialogState.collectAsStateWithLifecycle()
    val snackbarState by viewModel.snackbarState.collectAsStateWithLifecycle()
    // The remember keys are the stable State holders, so the derivedStateOf block is kept across
    // recompositions, and it re-evaluates whenever the values read inside change. Example: the
    // primary codes become non-empty, the result turns true, and the Shadowsocks row turns
    // unavailable.
    val formValid by remember(secondaryLocationEnabled, primaryLocation, secondaryLocation) {
        derivedStateOf { isFormValid(primaryLocation, secondaryLocation, secondaryLocationEnabled) }
    }

    // initialValue is required because this flow has no current value of its own; null means no
    // alert and the effect does nothing.
    val shadowsocksAlert by vpnViewModel.shadowsocksAlert.collectAsStateWithLifecycle(initialValue = null)
    // The effect restarts only when the alert value changes, so an equal alert emitted twice in a
    // row opens the dialog once. On confirm, the dialog closes before Shadowsocks is selected
    // through ServerTypeConstants.sws(), and the pending flag is cleared both when the popup
    // appears and after selection.
    LaunchedEffect(shadowsocksAlert) {
        if (shadowsocksAlert != null) {
            viewModel.onShadowsocksPopupShown()
            vpnViewModel.setSelectionPending(false)
            viewModel.showDialog(
                DialogState(
                    show = true,
                    dialogType = DialogType.SS_ALERT,
                    onPositiveAction = {
                        viewModel.showDialog(DialogState(show = false))
                        viewModel.onShadowsocksPopupActivated()
                        viewModel.onShadowsocksProtocolSelected()
                        vpnViewModel.selectProtocol(ServerTypeConstants.sws())
                        vpnViewModel.setSelectionPending(false)
                    },
                    onDismissAction = {
                        viewModel.onShadowsocksPopupClosed()
                        viewModel.showDialog(DialogState(show = false))
                    }
                )
            )
        }
    }

    // Read through .value in both the effect key and the check; a Boolean key restarts the effect
    // only on a change, so a second true is seen only after a false in between.
    val protocolUnavailable = vpnViewModel.protocolUnavailable.collectAsStateWithLifecycle(initialValue = false)
    LaunchedEffect(protocolUnavailable.value) {
        if (protocolUnavailable.value) {
            // consumeProtocolUnavailable is called before the dialog is built, and both dialog
            // buttons end with resetDialog after their tracking call.
            vpnViewModel.consumeProtocolUnavailable()
            viewModel.onDoubleVpnConflictShown()
            viewModel.showDialog(
                DialogState(
                    show = true,
                    dialogType = DialogType.NOT_AVAILABLE_SS_PROTOCOL,
                    onPositiveAction = {
                        viewModel.onDoubleVpnConflictContinueClicked()
                        viewModel.resetDialog()
                    },
                    onDismissAction = {
                        viewModel.onDoubleVpnConflictClosed()
                        viewModel.resetDialog()
                    }
                )
            )
        }
    }

    val navigateHome by vpnViewModel.navigateHome.collectAsStateWithLifecycle(initialValue = false)
    // Runs once per change of the flag; onNavigatedHome is called before navigating, so the view
    // model is told about the navigation before the back stack is replaced.
    LaunchedEffect(navigateHome) {
        if (navigateHome) {
            vpnViewModel.onNavigatedHome()
            // Clear the whole back stack and open the home screen
            navigator.navigate(bottomBarHolder.createBottomBar().route()) {
                // Keeps a second copy of the home route from being stacked if it is already on
                // top.
                launchSingleTop = true
                popUpTo(0) { inclusive = true }
            }
        }
    }

    // Keyed on Unit, so this runs once each time the screen enters composition, not on
    // recompositions, and reports how the screen was opened.
    LaunchedEffect(Unit) {
        viewModel.showVpnProtocolScreen(launchType)
    }

    // Dialog and snackbar are driven only by view model state; showing or hiding them means
    // emitting a new DialogState or snackbar state, not calling into these composables.
    AppDialog(dialogValue)
    UpdateSnackbar(snackbarState, viewModel)

    // formValid is passed as shadowsocksUnavailable, so whenever either location pair is valid,
    // the Shadowsocks row shows as unavailable.
    VpnProtocolScreenInternal(
        theme = theme,
        shadowsocksUnavailable = formValid,
        selectedProtocolId = selectedProtocol,
        topBarAction = navigator::canNavigate,
        protocolChooseAction = vpnViewModel::checkSelectProtocol
    )

    // Declared after the screen content so it draws on top; BottomCenter plus
    // navigationBarsPadding keeps the snackbar above the system navigation bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The offsets use the snackbar's own height, so it enters from exactly one height below
        // its resting place and leaves the same way.
        AnimatedVisibility(
            visible = snackbarState.show,
            enter = slideIn(initialOffset = { IntOffset(0, it.height) }),
            exit = slideOut(targetOffset = { IntOffset(0, it.height) })
        ) {
            NotificationSnackbar(snackbarState.message, theme)
        }
    }
}

/**
 * True if the primary location has both codes non-empty, whatever the toggle says; otherwise the
 * secondary location needs both codes and the toggle on. Example: primary null, secondary with
 * target "DE" and via "US", toggle off, gives false.
 */
private fun isFormValid(
    primaryLocation: State<Location2?>,
    secondaryLocation: State<Location2?>,
    secondaryLocationEnabled: Boolean
): Boolean {
    val primary = primaryLocation.value
    if (primary != null && primary.targetCountryCode.isNotEmpty() && primary.viaCountryCode.isNotEmpty()) {
        return true
    }
    val secondary = secondaryLocation.value
    // Safe calls make a null secondary give isNullOrEmpty true, so the whole expression is false.
    return secondary?.targetCountryCode.isNullOrEmpty().not() && secondary?.viaCountryCode.isNullOrEmpty().not() && secondaryLocationEnabled
}

/**
 * Used by the row's clickable; forwards the index unchanged, exactly like invokeItemAction.
 */
private fun invokeItemClick(action: (Int) -> Unit, index: Int) {
    action(index)
}

/**
 * Used by the radio button's onClick; same forwarding as invokeItemClick.
 */
private fun invokeItemAction(action: (Int) -> Unit, index: Int) {
    action(index)
}

@Composable
fun VpnProtocolScreenInternal(
    theme: AppTheme,
    shadowsocksUnavailable: Boolean,
    selectedProtocolId: Int?,
    topBarAction: () -> Unit,
    protocolChooseAction: (Int) -> Unit
) {
    Scaffold(
        topBar = {
            Toolbar(
                theme,
                stringResource(ResourceIds.vpn_protocol_title),
                colorResource(theme.backgroundColor),
                modifier = Modifier.statusBarsPadding(),
                onClickAction = topBarAction
            )
        },
        backgroundColor = colorResource(theme.backgroundColor)
    ) { padding ->
        Box(Modifier.fillMaxSize().background(colorResource(theme.backgroundColor)))
        // padding(padding) applies the Scaffold insets so the card starts below the toolbar;
        // verticalScroll lets the list scroll when it is taller than the screen.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(padding)
                .padding(Dimens.horizontalPadding)
                .verticalScroll(rememberScrollState()),
            shape = RoundedCornerShape(Dimens.cornerRadius),
            backgroundColor = colorResource(theme.cardColor)
        ) {
            Column(modifier = Modifier.background(colorResource(theme.cardColor))) {
                // While no protocol is selected the card stays empty, which also means the rows
                // never receive a null selectedIndex.
                if (selectedProtocolId != null) {
                    // Protocols are rendered in a fixed order
                    VpnProtocolItemRow(5, selectedProtocolId, protocolChooseAction, theme = theme)
                    // Padding comes before background, so the divider line is inset from both card
                    // edges instead of spanning the full width.
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(Dimens.dividerHeight)
                            .padding(horizontal = Dimens.horizontalPadding)
                            .background(colorResource(theme.dividerColor))
                    )
                    VpnProtocolItemRow(7, selectedProtocolId, protocolChooseAction, theme = theme)
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(Dimens.dividerHeight)
                            .padding(horizontal = Dimens.horizontalPadding)
                            .background(colorResource(theme.dividerColor))
                    )
                    VpnProtocolItemRow(0, selectedProtocolId, protocolChooseAction, theme = theme)
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(Dimens.dividerHeight)
                            .padding(horizontal = Dimens.horizontalPadding)
                            .background(colorResource(theme.dividerColor))
                    )
                    VpnProtocolItemRow(6, selectedProtocolId, protocolChooseAction, theme = theme)
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(Dimens.dividerHeight)
                            .padding(horizontal = Dimens.horizontalPadding)
                            .background(colorResource(theme.dividerColor))
                    )
                    VpnProtocolItemRow(1, selectedProtocolId, protocolChooseAction, theme = theme)
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(Dimens.dividerHeight)
                            .padding(horizontal = Dimens.horizontalPadding)
                            .background(colorResource(theme.dividerColor))
                    )

                    // Shadowsocks is not offered in the Amazon Store build
                    if (!isFlavor("amazonStore")) {
                        // Only this row gets shadowsocksUnavailable. When the form is valid, it is shown as
                        // unavailable and its radio button is disabled.
                        VpnProtocolItemRow(4, selectedProtocolId, protocolChooseAction, shadowsocksUnavailable, theme)
                    }
                }
            }
        }
    }
}

/**
 * One protocol choice row; index selects the title and subtitle and is the value passed back on
 * tap.
 */
@Composable
fun VpnProtocolItemRow(
    index: Int,
    selectedIndex: Int,
    itemChooseAction: (Int) -> Unit,
    unavailable: Boolean = false,
    theme: AppTheme
) {
    // Inputs are plain parameters, so the remember keys rebuild these values when the row gets a
    // new index, selection or flag; derivedStateOf itself reads no state here.
    val isSelected by remember(index, selectedIndex) {
        derivedStateOf { isIndexSelected(index, selectedIndex) }
    }
    // Only the row whose index equals ServerTypeConstants.sws() can be marked unavailable; for
    // other rows the flag is ignored.
    val isUnavailable by remember(index, unavailable) {
        derivedStateOf { isRowUnavailable(index, unavailable) }
    }
    val context = LocalContext.current
    // The title is resolved once per index with the context from first composition.
    val name by remember(index) {
        derivedStateOf { resolveProtocolName(index, context) }
    }
    val subtitleRes by remember(index) {
        derivedStateOf { resolveSubtitleRes(index) }
    }

    // The clickable has no enabled condition, so tapping the row area still forwards the index
    // when the radio button is disabled.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { invokeItemClick(itemChooseAction, index) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the text take all remaining width and pushes the radio button to the end
        // of the row.
        Column(
            modifier = Modifier
                .padding(start = Dimens.horizontalPadding)
                .weight(1f)
        ) {
            TitleText(
                name,
                colorResource(theme.titleTextColor),
                modifier = Modifier.padding(top = Dimens.textPadding)
            )
            // When unavailable, the protocol's own subtitle is replaced by the shared unavailable
            // text, while the title stays the same.
            SubtitleText(
                stringResource(if (isUnavailable) ResourceIds.protocol_unavailable else subtitleRes),
                colorResource(theme.subtitleTextColor),
                modifier = Modifier.padding(bottom = Dimens.textPadding)
            )
        }
        // Disabled only for the unavailable row, which is then drawn in theme.disabledColor;
        // selected and unselected use the same radio color.
        RadioButton(
            selected = isSelected,
            onClick = { invokeItemAction(itemChooseAction, index) },
            modifier = Modifier,
            enabled = !isUnavailable,
            colors = RadioButtonDefaults.colors(
                selectedColor = colorResource(theme.radioColor),
                unselectedColor = colorResource(theme.radioColor),
                disabledColor = colorResource(theme.disabledColor)
            )
        )
    }
}

private fun isIndexSelected(index: Int, selectedIndex: Int): Boolean {
    return index == selectedIndex
}

/**
 * Both conditions must hold: index 4 with unavailable false, or any other index with unavailable
 * true, gives false.
 */
private fun isRowUnavailable(index: Int, unavailable: Boolean): Boolean {
    return index == ServerTypeConstants.sws() && unavailable
}

/**
 * Covers the six indices the list renders; any other index gets an empty title.
 */
private fun resolveProtocolName(index: Int, context: Context): String {
    return when (index) {
        5 -> context.getString(ResourceIds.protocol_5)
        7 -> context.getString(ResourceIds.protocol_7)
        0 -> context.getString(ResourceIds.protocol_0)
        6 -> context.getString(ResourceIds.protocol_6)
        1 -> context.getString(ResourceIds.protocol_1)
        4 -> context.getString(ResourceIds.protocol_4)
        else -> ""
    }
}

/**
 * An unknown index, such as 3, falls back to the subtitle used for index 5.
 */
private fun resolveSubtitleRes(index: Int): Int {
    return when (index) {
        5 -> ResourceIds.subtitle_5
        0 -> ResourceIds.subtitle_0
        1 -> ResourceIds.subtitle_1
        6 -> ResourceIds.subtitle_6
        7 -> ResourceIds.subtitle_7
        4 -> ResourceIds.subtitle_4
        else -> ResourceIds.subtitle_5
    }
}
