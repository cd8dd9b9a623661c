/*
 * Builds a screen that shows an optional protocol picker, a search box and a scrollable list of
 * server cards, each with a Connect button. The selected protocol comes from the VPN view model as
 * lifecycle-aware state, and each change of it triggers a server reload in the list view model.
 * The search box sends trimmed queries to that same list view model. On first composition the
 * screen asks the system for VPN consent when it has not been granted yet.
 */
package debugpanel.connecttoip

import android.app.PendingIntent
import android.net.VpnService
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.res.ResourceIds
import app.vpn.di.VpnViewModel
import app.ui.interactive.InteractiveElements
import app.ui.interactive.RectangularButton
import androidx.compose.material.Text
import androidx.compose.ui.graphics.Color
import app.compose.view.CardShape
import app.compose.view.SearchView
import app.theme4.Dimens
import theme.AppTheme
import locals.AppLocals
import org.koin.androidx.compose.koinViewModel

/**
 * The view models and theme are resolved by default through Koin and the composition local, so
 * callers may pass their own for previews or tests.
 */
@Composable
fun ConnectToIpScreen(
    viewModel: ServerListViewModel = koinViewModel(),
    theme: AppTheme = AppLocals.LocalAppTheme.current,
    vpnViewModel: VpnViewModel = koinViewModel()
) {


    val context = LocalContext.current
    // The picker's visibility flag starts hidden (false) and survives recompositions through
    // remember, but it is not saved across activity recreation.
    var checked = remember { mutableStateOf(false) }

    // Collection runs only while the lifecycle is at least STARTED, and the value can be null
    // until a protocol is known.
    val connectionLabel = vpnViewModel.selectedProtocol.collectAsStateWithLifecycle()

    // The launcher must be registered during composition, before the effect below can launch it,
    // and its result callback does nothing with the outcome.
    val launcher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { }

    // The list is rebuilt from the view model's current visible configs on every recomposition of
    // this function, as a new snapshot state list.
    val servers = viewModel.getVisibleConfigs().toMutableStateList()


    // Keyed on the protocol value, so the effect restarts whenever the protocol changes and the
    // server list is reloaded for the new value, which may be null.
    LaunchedEffect(connectionLabel.value) {
        viewModel.reloadServers(connectionLabel.value)
    }

    // The Unit key makes this run once when the screen enters composition, not on later
    // recompositions.
    LaunchedEffect(Unit) {
        // Ask for the VPN permission when it has not been granted yet
        val intent = VpnService.prepare(context)
        // VpnService.prepare returns null when the app already holds VPN consent, so the consent
        // dialog is launched only when an intent comes back.
        if (intent != null) {
            // The consent intent is wrapped in a PendingIntent so it can be sent as an
            // IntentSenderRequest, and newer Android versions require an explicit mutability flag
            // such as FLAG_IMMUTABLE.
            val pending = PendingIntent.getActivity(
                context as? AppCompatActivity,
                0x404,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            val req = IntentSenderRequest.Builder(pending).build()
            launcher.launch(req)
        }
    }

    // Children stack top to bottom: the switch, the optional protocol rows, the search box and the
    // server list, all inside the system bar insets.
    Column(
        Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor()))
            .systemBarsPadding()
    ) {

        val title = stringResource(ResourceIds.vpn_protocol_title)
        // Each tap inverts the flag, which shows or hides the protocol rows below.
        InteractiveElements.textAndSwitchPlate(
            title,
            colorResource(theme.textColor()),
            checked.value,
            theme
        ) { checked.value = !checked.value }

        // The block is present only while the switch is on, so the radio buttons leave the
        // composition when it is off.
        if (checked.value) {

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.contentPadding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    ElementText(stringResource(ResourceIds.protocol_5), colorResource(theme.textColor()))
                    Spacer(Modifier.weight(1f))
                    // A null protocol counts as 5, so with nothing chosen this first row shows as
                    // selected, and for a value of 7 only the second row matches. If
                    // selectProtocol updates selectedProtocol, the reload effect above then
                    // refetches the servers.
                    InteractiveElements.appDefaultRadioButton(
                        selected = (connectionLabel.value ?: 5) == 5,
                        theme = theme,
                        onSelectedChange = { vpnViewModel.selectProtocol(5) }
                    )
                }
                Spacer(Modifier.height(Dimens.itemSpacing))

                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    ElementText(stringResource(ResourceIds.protocol_7), colorResource(theme.textColor()))
                    Spacer(Modifier.weight(1f))
                    InteractiveElements.appDefaultRadioButton(
                        selected = (connectionLabel.value ?: 5) == 7,
                        theme = theme,
                        onSelectedChange = { vpnViewModel.selectProtocol(7) }
                    )
                }
                Spacer(Modifier.height(Dimens.itemSpacing))

                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    ElementText(stringResource(ResourceIds.protocol_0), colorResource(theme.textColor()))
                    Spacer(Modifier.weight(1f))
                    InteractiveElements.appDefaultRadioButton(
                        selected = (connectionLabel.value ?: 5) == 0,
                        theme = theme,
                        onSelectedChange = { vpnViewModel.selectProtocol(0) }
                    )
                }
                Spacer(Modifier.height(Dimens.itemSpacing))

                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    ElementText(stringResource(ResourceIds.protocol_6), colorResource(theme.textColor()))
                    Spacer(Modifier.weight(1f))
                    InteractiveElements.appDefaultRadioButton(
                        selected = (connectionLabel.value ?: 5) == 6,
                        theme = theme,
                        onSelectedChange = { vpnViewModel.selectProtocol(6) }
                    )
                }
                Spacer(Modifier.height(Dimens.itemSpacing))

                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    ElementText(stringResource(ResourceIds.protocol_1), colorResource(theme.textColor()))
                    Spacer(Modifier.weight(1f))
                    InteractiveElements.appDefaultRadioButton(
                        selected = (connectionLabel.value ?: 5) == 1,
                        theme = theme,
                        onSelectedChange = { vpnViewModel.selectProtocol(1) }
                    )
                }
                Spacer(Modifier.height(Dimens.itemSpacing))

                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    ElementText(stringResource(ResourceIds.protocol_4), colorResource(theme.textColor()))
                    Spacer(Modifier.weight(1f))
                    InteractiveElements.appDefaultRadioButton(
                        selected = (connectionLabel.value ?: 5) == 4,
                        theme = theme,
                        onSelectedChange = { vpnViewModel.selectProtocol(4) }
                    )
                }
                Spacer(Modifier.height(Dimens.itemSpacing))
            }

        }

        Spacer(Modifier.height(Dimens.contentPadding))

        // Each keystroke is trimmed before filtering, so a query of " abc " filters on "abc".
        SearchView(
            placeholder = "Ip",
            theme = theme,
            onValueChange = {
                viewModel.filterConfigs(
                    query = it
                        .trim()
                )
            }
        )

        Spacer(Modifier.height(Dimens.sectionSpacing))

        // Rows are built by index into the list captured above, so an empty list renders no cards.
        LazyColumn {
            // A null content type puts every card in the same reuse pool.
            items(
                count = servers.size,
                contentType = { null }
            ) { item ->
                val server = servers[item]

                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(Dimens.itemSpacing)
                        .background(colorResource(theme.cardColor()), CardShape),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    ItemText(server.ip)
                    Spacer(Modifier.height(Dimens.itemSpacing))
                    ItemText(server.region)
                    Spacer(Modifier.height(Dimens.itemSpacing))

                    // Connect passes the card's region first and its address second.
                    RectangularButton(
                        text = "Connect",
                        theme = theme,
                        clickAction = {

                            viewModel.connectServer(
                                server.region,
                                server.ip
                            )
                        }
                    )
                    Spacer(Modifier.height(Dimens.itemSpacing))
                }

            }
        }

    }
}

/** A protocol row's name. */
@Composable
private fun ElementText(text: String, color: Color) = Text(text, color = color)

/** A server card's line (its address, its region). */
@Composable
private fun ItemText(text: String) = Text(text, color = colorResource(AppLocals.LocalAppTheme.current.textColor()))
