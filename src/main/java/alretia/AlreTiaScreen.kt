/*
 * Shows and edits the split-tunnel settings: an on/off switch, a choice of mode and a checklist of
 * apps. alreTiaScreen collects the switch, the mode and the VPN connection state as
 * lifecycle-aware state. It turns each tap into a tracking call plus a SplitTunnelingViewModel
 * call and hands these to alreTiaScreenInternal, which only draws. Toggling an app while the VPN
 * is connected also puts a reconnect dialog into the view model's dialog state, which the
 * AppDialog at the end of alreTiaScreen renders.
 */
package alretia

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Checkbox
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.compose.view.Toolbar
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import app.item.AppItemCompose
import app.item.SplitTunnelingViewModel
import app.navigation2.FeatureNavigatorViewModel
import app.theme4.Dimens
import app.vpn.di.VpnViewModel
import com.ralvidor.connect.R
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme
import unnamed.BodyText
import unnamed.ConnectionStatus

/**
 * The split-tunnel screen: the switch, the mode (the listed apps bypass the VPN, or only they use
 * it) and the installed apps to list, each tap stored through the view model.
 */
@Composable
fun alreTiaScreen(
    viewModel: SplitTunnelingViewModel = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    vpnViewModel: VpnViewModel = koinViewModel(),
) {
    val theme = LocalAppTheme.current
    // remember keeps the same flow instance across recompositions, so collection is not restarted
    // each time.
    val enabled by remember { viewModel.splitTunnelingEnabledFlow }.collectAsStateWithLifecycle()
    val mode by viewModel.modeFlow.collectAsStateWithLifecycle()
    // Only this connection state decides whether an app toggle prompts for a reconnect.
    val status by vpnViewModel.connectionState.collectAsStateWithLifecycle()
    alreTiaScreenInternal(
        theme, enabled, mode, viewModel.apps,
        onSwitch = {
            viewModel.trackSwitcherClicked(it)
            viewModel.applySplitTunneling(it, it)
        },
        onModeClick = { value ->
            if (value == 0) viewModel.trackBypassVpnClicked() else viewModel.trackRouteViaVpnClicked()
            viewModel.setSplitTunnelingMode(value)
        },
        onAppClick = { app, index ->
            viewModel.toggleApp(app, index, enabled)
            if (status == ConnectionStatus.CONNECTED) promptReconnect(viewModel, vpnViewModel)
        },
        onBack = { navigator.canNavigate() },
    )
    // Draws whatever dialog the view model's state holds; promptReconnect is what fills that
    // state.
    AppDialog(viewModel.dialogState.collectAsStateWithLifecycle().value)
}

/** The split-tunnel screen's body, from the states handed in. */
@Composable
fun alreTiaScreenInternal(
    theme: AppTheme,
    enabled: Boolean,
    mode: Int,
    apps: List<AppItemCompose>,
    onSwitch: (Boolean) -> Unit,
    onModeClick: (Int) -> Unit,
    onAppClick: (AppItemCompose, Int) -> Unit,
    onBack: () -> Unit,
) {
    val textColor = colorResource(theme.textColor)
    Column(Modifier.fillMaxSize().background(colorResource(theme.background))) {
        Toolbar(theme, stringResource(R.string.vpn_settings_item_advanced)) { onBack() }
        Row(Modifier.fillMaxWidth().padding(Dimens.spacingMedium), verticalAlignment = Alignment.CenterVertically) {
            BodyText(stringResource(R.string.split_tunnel_switch), textColor, modifier = Modifier.weight(1f))
            Switch(enabled, onCheckedChange = onSwitch)
        }
        // The mode choice and the app list exist only while split tunnelling is on. When it is
        // off, only the toolbar and the switch show.
        if (enabled) {
            // Mode 0 is the bypass choice and mode 1 the route choice, matching the tracking split
            // in onModeClick.
            for ((value, label) in listOf(0 to R.string.split_tunnel_bypass, 1 to R.string.split_tunnel_route)) {
                Row(
                    Modifier.fillMaxWidth().clickable { onModeClick(value) }.padding(horizontal = Dimens.spacingMedium),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Any mode other than 0 marks the second choice. With mode 2, the first row
                    // fails both tests, while the second row passes as value 1 with a non-zero
                    // mode. onClick is null, so the whole row's clickable takes the tap.
                    RadioButton(mode == value || (value == 1 && mode != 0), onClick = null)
                    BodyText(stringResource(label), textColor)
                }
            }
            LazyColumn {
                // The list index is handed on, together with the item, to toggleApp.
                itemsIndexed(apps) { index, app ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onAppClick(app, index) }
                            .padding(horizontal = Dimens.spacingMedium),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // As with the radio buttons, a null handler leaves taps to the row.
                        Checkbox(app.select, onCheckedChange = null)
                        // A null app name shows as empty text.
                        BodyText(app.name.orEmpty(), textColor)
                    }
                }
            }
        }
    }
}

/**
 * The tunnel reads the split-tunnel lists when it connects: a list changed while connected asks
 * whether to reconnect now (the change applies at once) or later (at the next connect).
 */
private fun promptReconnect(viewModel: SplitTunnelingViewModel, vpnViewModel: VpnViewModel) {
    // Tracks the banner before showing it. The dialog stays up until one of its three actions
    // calls hideDialog.
    viewModel.trackReconnectBannerShown()
    viewModel.onStateChanged(
        DialogState(
            true,
            DialogType.NEED_RECONNECT,
            // The dialog's first button, its "positive" text (reconnect), runs the negative
            // action, and its second one the positive action (DefaultDialogTwoButtons).
            onNegativeAction = {
                viewModel.trackReconnectApproved()
                viewModel.hideDialog()
                vpnViewModel.reconnectIfActive()
            },
            onPositiveAction = {
                viewModel.trackReconnectCanceled()
                viewModel.hideDialog()
            },
            onDismissAction = { viewModel.hideDialog() }
        )
    )
}
