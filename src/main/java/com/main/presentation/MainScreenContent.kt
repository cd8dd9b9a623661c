/*
 * Builds the main VPN tab in Compose from two state holders and a set of callbacks.
 * rememberStatusState and rememberLocationCardState turn raw connection status, start time and
 * selected location into StatusState and LocationCardState, and wrap them in remember so a new
 * object is made only when its keys change. MainScreenContent then only reads those holders plus a
 * few flags and sends every tap to a callback from its caller; the only state it keeps itself is
 * the scroll position. The subscription state chooses between the freemium banner, the upgrade
 * entry or neither.
 */
package com.main.presentation

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.clock.TimeFormatter
import app.flags.CountryFlagResolver
import app.location2.Location2
import app.ui.interactive.NpsBannerState
import com.ralvidor.connect.R
import theme.AppTheme
import unnamed.ConnectionStatus
import auth2.Code as SubscriptionState
import auth2.EightUnits as Finished
import auth2.ElevenUnits as Canceled
import auth2.FiveUnits as OutOfSlots
import auth2.FourUnits as Expired
import auth2.OneUnit as Empty
import auth2.SixUnits as NoSubscription
import auth2.SpanUnits as Ended
import auth2.ThreeUnits as Trial

/** The main screen's status block: the state's title and, while connected, the time connected. */
class StatusState(val title: String, val timerText: String?, val isConnected: Boolean, val isBusy: Boolean)

/** The selected location as the main screen's location card shows it. */
class LocationCardState(val location: Location2?, val title: String, val subtitle: String?, val flagRes: Int)

/**
 * Reads two statuses for different things: connected comes only from connectionState, while busy
 * comes only from vpnState, so the two can disagree during a transition.
 */
@Composable
fun rememberStatusState(
    vpnState: ConnectionStatus,
    connectionState: ConnectionStatus,
    @StringRes statusTextRes: Int,
    connectedSince: Long,
    timeFormatter: TimeFormatter,
    theme: AppTheme,
): StatusState {
    val title = stringResource(statusTextRes)
    val connected = connectionState == ConnectionStatus.CONNECTED
    // The time connected, as mm:ss, counted from connectedSince (0: not known).
    val timer = if (connected && connectedSince > 0L) {
        // Example: connected 65,000 ms ago gives 65 seconds to formatRelative. coerceAtLeast(0)
        // stops a clock set back after connecting from giving a negative count.
        timeFormatter.formatRelative((System.currentTimeMillis() - connectedSince).coerceAtLeast(0L) / 1000)
    } else null
    /**
     * Only these four transitional values count as busy; any other vpnState, including CONNECTED,
     * leaves busy false, which switches the power button from cancel back to connect.
     */
    val busy = vpnState == ConnectionStatus.CONNECTING || vpnState == ConnectionStatus.RECONNECT ||
        vpnState == ConnectionStatus.CONFIGURATION || vpnState == ConnectionStatus.DISCONNECTING
    /**
     * The timer text is one of the keys, so each recomposition that lands on a new second produces
     * a new StatusState, while unchanged values reuse the old one.
     */
    return remember(title, timer, connected, busy) { StatusState(title, timer, connected, busy) }
}

/**
 * A null location gives the optimal title, no subtitle and flag 0, which the screen reads as "draw
 * no flag". Otherwise the subtitle is the description only when it is non-empty and differs from
 * the name; name "Paris" with description "Paris" gives no subtitle.
 */
@Composable
fun rememberLocationCardState(location: Location2?, theme: AppTheme, isRestricted: Boolean): LocationCardState {
    val context = LocalContext.current
    // Resolved outside remember because remember's block cannot call composables such as
    // stringResource.
    val optimal = stringResource(R.string.optimal_location_name)
    // Only location and isRestricted are keys; the optimal text and context are captured when the
    // card is built and are not re-read while the keys stay the same.
    return remember(location, isRestricted) {
        when {
            location == null -> LocationCardState(null, optimal, null, 0)
            else -> LocationCardState(
                location,
                if (location.isOptimalLocation) optimal else location.name,
                location.description.takeIf { it.isNotEmpty() && it != location.name },
                CountryFlagResolver.getFlagResourceIdOrDefault(context, location.countryCode),
            )
        }
    }
}

/** The states for which the screen offers an upgrade (those the upgrade banner's click handles). */
private fun offersUpgrade(state: SubscriptionState?) = state is Expired || state is OutOfSlots ||
    state is NoSubscription || state is Empty || state is Finished || state is Canceled || state is Ended

/**
 * The VPN tab: the status with the connect button, the selected location's card, the IP address,
 * the NPS question, the upgrade, annual-plan and tools entries, and the ad slot below.
 */
@Composable
fun MainScreenContent(
    theme: AppTheme,
    isRestricted: Boolean,
    statusState: StatusState,
    locationCardState: LocationCardState,
    interactionSource: MutableInteractionSource,
    subscriptionState: SubscriptionState?,
    ipAddress: String,
    shouldOfferAnnualSwitch: Boolean,
    statusLabel: String?,
    isFirstConnection: Boolean,
    npsState: NpsBannerState,
    progress: Float,
    onAnnualPlanClick: () -> Unit,
    onConnectClick: () -> Unit,
    onQuickConnectClick: () -> Unit,
    onCancelConnectionClick: () -> Unit,
    onLocationPickerClick: () -> Unit,
    onSplitTunnelingClick: () -> Unit,
    onSupportClick: () -> Unit,
    onLocationItemClick: (Any) -> Unit,
    onFavoriteClick: (Any) -> Unit,
    onConnectionSwitchChange: (Boolean) -> Unit,
    onShareClick: () -> Unit,
    onUpgradeClick: () -> Unit,
    onBannerClick: () -> Unit,
    adContent: @Composable () -> Unit,
) {
    // Theme colors are resolved once per composition and shared by all the texts below.
    val text = colorResource(theme.primaryTextColor())
    val secondary = colorResource(theme.secondaryTextColor())
    val accent = colorResource(theme.accentColor())
    // background comes before statusBarsPadding so the color also fills behind the status bar.
    // padding comes after verticalScroll so the 16 dp inset scrolls with the content.
    Column(
        Modifier.fillMaxSize().background(colorResource(theme.backgroundColor())).statusBarsPadding()
            .verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null or empty label adds nothing to the layout.
        if (!statusLabel.isNullOrEmpty()) Text(statusLabel, color = secondary, fontSize = 13.sp)
        Text(statusState.title, color = text, fontSize = 24.sp, modifier = Modifier.padding(top = 16.dp))
        // Present only while connected with a known start time, as rememberStatusState decides.
        statusState.timerText?.let { Text(it, color = secondary, fontSize = 16.sp) }
        Spacer(Modifier.height(24.dp))
        // The power button: a tap connects or disconnects; while the state changes it cancels.
        Box(
            Modifier.size(140.dp).clip(CircleShape).background(if (statusState.isConnected) accent else secondary)
                .clickable(interactionSource, null, onClick = if (statusState.isBusy) onCancelConnectionClick else onConnectClick),
            contentAlignment = Alignment.Center,
        ) {
            // The label and the click action both read isBusy, so "cancel" always goes with
            // onCancelConnectionClick. The text uses the background color to stand out on the
            // filled circle.
            Text(stringResource(if (statusState.isBusy) R.string.cancel else R.string.main_connect_button), color = colorResource(theme.backgroundColor()), fontSize = 18.sp)
        }
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 8.dp)) {
            Text(stringResource(R.string.main_vpn_switch), color = secondary)
            Spacer(Modifier.width(8.dp))
            // checked follows statusState only, so a toggle just reports the new value to
            // onConnectionSwitchChange. The switch moves once the caller's state changes, and it
            // is disabled while isRestricted is set.
            Switch(checked = statusState.isConnected, enabled = !isRestricted, onCheckedChange = onConnectionSwitchChange)
        }
        // The fastest-location shortcut appears only before the first connection.
        if (isFirstConnection) {
            Text(stringResource(R.string.location_connect_fastest), color = accent, modifier = Modifier.clickable(onClick = onQuickConnectClick).padding(8.dp))
        }
        // The selected location; a tap opens the location list.
        Row(
            Modifier.fillMaxWidth().padding(top = 16.dp).clickable(onClick = onLocationPickerClick).padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 0 is the value set for a null location; the flag and its gap are then skipped.
            if (locationCardState.flagRes != 0) {
                Image(painterResource(locationCardState.flagRes), contentDescription = null, modifier = Modifier.size(32.dp).clip(CircleShape))
                Spacer(Modifier.width(12.dp))
            }
            // weight(1f) takes the remaining width and pushes the star to the row's end.
            Column(Modifier.weight(1f)) {
                Text(locationCardState.title, color = text, fontSize = 17.sp)
                locationCardState.subtitle?.let { Text(it, color = secondary, fontSize = 13.sp) }
            }
            // The star appears only with a real location and passes that Location2 to
            // onFavoriteClick. Its own clickable handles the tap, separate from the row's picker
            // click.
            locationCardState.location?.let { location ->
                Text(if (location.favorite) "★" else "☆", color = accent, fontSize = 20.sp, modifier = Modifier.clickable { onFavoriteClick(location) })
            }
        }
        // The address is filled into the string resource's format argument.
        Text(stringResource(R.string.main_ip_address, ipAddress), color = secondary, modifier = Modifier.padding(vertical = 8.dp))
        // The question and its progress bar show only in the QUESTION state. progress is handed
        // over as a lambda, so the bar reads the value when it draws.
        if (npsState == NpsBannerState.QUESTION) {
            Text(stringResource(R.string.main_nps_question), color = text)
            LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
        }
        // A trial gets the freemium banner; the other unpaid states the upgrade entry.
        if (subscriptionState is Trial) {
            // Trial is tested first, so offersUpgrade never receives a trial. A null subscription
            // state, or one not in that list, shows neither entry.
            FreemiumUpgradeBanner(modifier = Modifier.padding(8.dp), onClick = onBannerClick)
        } else if (offersUpgrade(subscriptionState)) {
            Text(stringResource(R.string.upgrade_to_premium), color = accent, modifier = Modifier.clickable(onClick = onUpgradeClick).padding(8.dp))
        }
        // Independent of the subscription branch above, so the annual entry can appear next to the
        // banner or the upgrade entry.
        if (shouldOfferAnnualSwitch) {
            Text(stringResource(R.string.switch_to_annual_plan_button), color = accent, modifier = Modifier.clickable(onClick = onAnnualPlanClick).padding(8.dp))
        }
        // Each pair joins a label resource to its callback. Adding a tool entry means adding one
        // pair here.
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            listOf(
                R.string.main_split_tunneling to onSplitTunnelingClick,
                R.string.main_support to onSupportClick,
                R.string.main_share to onShareClick,
            ).forEach { (label, onClick) ->
                Text(stringResource(label), color = accent, fontSize = 13.sp, modifier = Modifier.clickable(onClick = onClick).padding(4.dp))
            }
        }
        // Placed last inside the scrolling column, so the ad scrolls with the rest of the content.
        adContent()
    }
}
