/*
 * Builds a debug gallery of the VPN main screen. createVpnStates makes a fixed list of sample
 * VpnState values, and StoryBookVpnScreen shows one plate per sample. Tapping a plate replaces the
 * list with VpnStatusCard, which renders that sample. VpnStatusCard maps each sample's connection
 * and location fields onto the StatusState and LocationCardState that MainScreenContent takes, and
 * it opens the NPS dialog or bottom sheet that some samples ask for. The only shared state is the
 * nullable composable lambda in StoryBookVpnScreen: plate clicks and the back handler both write
 * it, and null means the list is shown.
 */
package app.storybook

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.ui.res.colorResource
import app.dialog.BottomDialogState
import app.dialog.DialogState
import app.dialog.DialogType
import app.dialog.showBottomSheetDialog
import app.dialog.AppDialog
import app.flags.CountryFlagResolver
import common.screenBackground
import app.navigation2.FeatureNavigatorViewModel
import app.vpn.StringIds
import com.ralvidor.connect.R
import locals.AppLocals
import app.theme4.Dimens
import app.ui.interactive.textAndIconPlate
import app.ui.interactive.NpsBannerState
import auth2.EightUnits
import auth2.ElevenUnits
import auth2.FourUnits
import auth2.SevenUnits
import auth2.SixUnits
import auth2.ThreeUnits
import com.main.presentation.LocationCardState
import com.main.presentation.MainScreenContent
import com.main.presentation.StatusState
import com.main.presentation.MainScreenConnectionState
import com.main.presentation.MainScreenCurrentLocationState
import kotlin.time.Duration.Companion.minutes
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme

/**
 * The theme comes from the composition local and the navigator comes from Koin under the "root"
 * qualifier, unless a caller passes them. The navigator is used only when back is pressed while
 * the list is showing.
 */
@Composable
internal fun StoryBookVpnScreen(
    theme: AppTheme = AppLocals.theme.current,
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
) {
    // createVpnStates needs the context to resolve string resources and the US flag drawable.
    val context = LocalContext.current
    // Holds the preview being shown, or null for the list. Storing the composable itself lets each
    // click capture its own sample. remember keeps it across recompositions but not across
    // activity recreation, so a recreated screen starts on the list again.
    val bottomSheetContent = remember { mutableStateOf<(@Composable () -> Unit)?>(null) }
    // remember has no key, so the samples are built once per entry into composition, with the
    // theme and context of that moment. A later theme change does not rebuild them, and the
    // clock-based trial deadlines stay fixed at build time.
    val vpnStates = remember { createVpnStates(theme, context) }

    // Back leaves the storybook from the list, or returns from a shown preview to the list
    val onBack: () -> Unit = remember(navigator) {
        {
            // The lambda reads the state when back is pressed, not when it is created. Keying the
            // remember on navigator alone is therefore enough, because the state object itself
            // never changes.
            if (bottomSheetContent.value == null) {
                // With no preview shown, back goes to the navigator's showLoading instead of
                // changing anything local.
                navigator.showLoading()
            } else {
                // Clearing the value recomposes into the list branch. VpnStatusCard leaves
                // composition and its remembered dialog states are dropped, so reopening a sample
                // starts with fresh dialogs.
                bottomSheetContent.value = null
            }
        }
    }
    // BackHandler intercepts system back for as long as this screen is composed, so every back
    // press runs onBack.
    BackHandler(onBack = onBack)

    // The list and the preview never show together; the nullness of one state value picks the
    // branch.
    if (bottomSheetContent.value == null) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(Dimens.screenPadding())
                .screenBackground(theme.backgroundColor())
                .systemBarsPadding()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Plates follow the order of createVpnStates. Each label is "MainScreen - " plus the
            // sample name, for example "MainScreen - Connected".
            vpnStates.forEach { vpnState ->
                textAndIconPlate(
                    "MainScreen - ${vpnState.name}", theme.plateTextRes(), theme.plateColorRes(),
                    false, colorResource(theme.plateTextRes()),
                    Color.Transparent,
                ) {
                    // The click stores a lambda that closes over this vpnState, so the preview
                    // needs no index or lookup later.
                    bottomSheetContent.value = {
                        VpnStatusCard(vpnState, theme)
                    }
                }
            }
        }
    } else {
        // The preview fills the screen and is centred, without the list's padding, background,
        // system-bar insets or scrolling.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The value is read again here, so it cannot be smart-cast and ?. is required. In this
            // branch it is not null.
            bottomSheetContent.value?.invoke()
        }
    }
}

/**
 * Renders one sample the way the main screen would, using only the VpnState and theme. It also
 * shows whichever NPS dialog or sheet the sample's banner state asks for.
 */
@Composable
private fun VpnStatusCard(vpnState: VpnState, theme: AppTheme) {
    // Starts hidden through createDefault. This state is local to this preview.
    val dialogSheetState = remember { mutableStateOf(DialogState.createDefault()) }
    // The bottom sheet starts hidden and is shown only by the DISLIKE branch of the effect below.
    val bottomDialogSheetState = remember { mutableStateOf(BottomDialogState(show = false)) }

    // Keyed on the banner state, so the dialog opens once when the preview enters composition.
    // Closing it changes only the dialog states, not the key, so it stays closed until the preview
    // is left and opened again.
    LaunchedEffect(vpnState.showNpsTopBanner) {
        // Only REMOVE_NPS_1 and DISLIKE open anything here. Every other banner state, such as
        // NONE, QUESTION or RESPONSE, is only passed on to MainScreenContent below.
        when (vpnState.showNpsTopBanner) {
            // All four actions reset the dialog to its default, so any of its buttons closes it
            // and nothing else happens.
            NpsBannerState.REMOVE_NPS_1 -> dialogSheetState.value = DialogState(
                show = true,
                dialogType = DialogType.REMOVE_NPS_NOTIFICATION,
                actionsMap = mapOf(
                    "close" to { dialogSheetState.value = DialogState.createDefault() },
                    "done" to { dialogSheetState.value = DialogState.createDefault() },
                    "dont show again" to { dialogSheetState.value = DialogState.createDefault() },
                    "never show" to { dialogSheetState.value = DialogState.createDefault() }
                )
            )

            // Close and submit hide the sheet. Picking an option does nothing, so the sheet stays
            // up while options are tapped.
            NpsBannerState.DISLIKE -> bottomDialogSheetState.value =
                BottomDialogState(
                    show = true,
                    dialogType = DialogType.NPS_DISLIKE,
                    actionsMap = mapOf(
                        "close" to { bottomDialogSheetState.value = BottomDialogState(show = false) }
                    ),
                    actionsMapWithParameters = mapOf(
                        "option clicked" to { _ -> },
                        "submit clicked" to { _ -> bottomDialogSheetState.value = BottomDialogState(show = false) }
                    )
                )

            else -> {}
        }
    }

    // Both are composed on every pass with their current state. Writing the state objects in the
    // effect or in an action is what shows or hides them.
    AppDialog(dialogSheetState.value)
    // Reads the state that the DISLIKE branch and its actions write.
    showBottomSheetDialog(bottomDialogSheetState.value)

    // One interaction source is kept for the life of the preview and handed to MainScreenContent.
    val interactionSource = remember { MutableInteractionSource() }
    val connection = vpnState.currentVpnScreenState
    // The connection's state as the main screen's status shows it: busy while the cancel button
    // shows, connected while a connection timer runs.
    val busy = connection.disableButtonIsVisible
    // The timer text prefers timerText and falls back to the freemium countdown, with an empty
    // countdown turned into null. For Connected, busy is false and timerText is " 01:23:45", so
    // the third flag is true. For Connecting, busy is true, so "01:23:45" is passed but the third
    // flag is false and the fourth is true. Connected Freemium sets only the countdown "04:20",
    // which is used when its timerText is null.
    val statusState = StatusState(
        connection.caption,
        connection.timerText ?: connection.freemiumCountdownText.ifEmpty { null },
        !busy && (connection.timerText != null || connection.freemiumCountdownText.isNotEmpty()),
        busy,
    )
    val location = vpnState.selectedLocationScreenState
    // A missing country name becomes an empty string and a missing image id becomes 0. The city
    // name passes through unchanged, and the first field is always null.
    val locationCardState = LocationCardState(
        null, location.locationCountryName ?: "", location.locationCityName, location.currentLocationImageId ?: 0,
    )

    // The main screen's body with every user callback a no-op; the sample's freemium, switch-plan
    // timer, ad blocker and antivirus progress have no part in it.
    MainScreenContent(
        theme,
        false,
        statusState,
        locationCardState,
        interactionSource,
        vpnState.subscriptionState,
        vpnState.currentIpState,
        vpnState.needToShowSwitchPlan,
        null,
        false,
        vpnState.showNpsTopBanner,
        vpnState.npsQuestionProgress,
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        { _ -> },
        { _ -> },
        { _ -> },
        {},
        {},
        {},
    ) {}
}

/**
 * Returns 17 samples in the order the plates appear. Every resource string and theme drawable is
 * resolved once here, so the list reflects the locale and theme at build time. The samples vary
 * connection caption, button drawable, location, subscription type, NPS banner and progress, and
 * antivirus progress.
 */
internal fun createVpnStates(theme: AppTheme, context: Context): List<VpnState> {
    // Used by every sample except the two freemium ones. Its flag id comes from
    // CountryFlagResolver for the "us" code.
    val usLocation = MainScreenCurrentLocationState(
        locationIsSelected = true,
        locationCountryName = "United States",
        locationCityName = "New York",
        currentLocationImageId = CountryFlagResolver.getFlagResourceIdOrDefault(context, "us")
    )

    // Used only by the two freemium samples. It puts the same freemium_location string in both
    // country and city, and uses the theme's current-location image instead of a flag.
    val anotherLocation = MainScreenCurrentLocationState(
        locationIsSelected = true,
        locationCountryName = context.getString(R.string.freemium_location),
        locationCityName = context.getString(R.string.freemium_location),
        currentLocationImageId = theme.currentLocationImageRes()
    )

    // Trial Long passes 900 (15 minutes in seconds) and the current epoch milliseconds plus
    // 900,000. Trial Normal passes 15 and the current epoch seconds plus 4,200 (70 minutes). Both
    // deadlines are taken from the clock when the list is built. The two freemium samples use the
    // literal captions "Disconnected" and "Connected" instead of StringIds strings.
    // antivirusProgress is -1 in all but three samples: 0 for Disconnected Freemium, 75 for
    // scanning in progress and 100 for finished. Only Connecting sets a wave colour.
    return listOf(
        // Connected state
        VpnState(
            name = "Connected",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusConnected),
                disableButtonIsVisible = false,
                timerText = " 01:23:45",
                vpnButtonResId = theme.connectedVpnButtonRes(),
                vpnProtocolCaption = "OpenVPN",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = SevenUnits(),
            currentIpState = "123.45.67.89",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isFreemium = false,
            isAdBlockEnabled = true,
            showNpsTopBanner = NpsBannerState.NONE,
            npsQuestionProgress = 0.0F,
            antivirusProgress = -1
        ),
        // Connecting state
        VpnState(
            name = "Connecting",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusConnecting),
                disableButtonIsVisible = true,
                timerText = "01:23:45",
                vpnButtonResId = theme.connectingVpnButtonRes(),
                vpnButtonAnimationWaveColorId = theme.vpnButtonWaveColorRes(),
                vpnProtocolCaption = "OpenVPN",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = SevenUnits(),
            currentIpState = "123.45.67.89",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isFreemium = false,
            isAdBlockEnabled = false,
            showNpsTopBanner = NpsBannerState.NONE,
            npsQuestionProgress = 0.0F,
            antivirusProgress = -1
        ),
        // Disconnected state
        VpnState(
            name = "Disconnected, Switch Plan",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusDisconnected),
                disableButtonIsVisible = false,
                vpnButtonResId = theme.disconnectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = SevenUnits(),
            currentIpState = "98.76.54.32",
            needToShowSwitchPlan = true,
            switchToAnnualTimer = "23:21:59",
            isFreemium = false,
            isAdBlockEnabled = false,
            showNpsTopBanner = NpsBannerState.NONE,
            npsQuestionProgress = 0.5F,
            antivirusProgress = -1
        ),
        VpnState(
            name = "Disconnected Freemium",
            currentVpnScreenState = MainScreenConnectionState(
                caption = "Disconnected",
                disableButtonIsVisible = false,
                vpnButtonResId = theme.disconnectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
            ),
            selectedLocationScreenState = anotherLocation,
            subscriptionState = SevenUnits(),
            currentIpState = "11.22.33.44",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isAdBlockEnabled = false,
            isFreemium = true,
            showNpsTopBanner = NpsBannerState.NONE,
            npsQuestionProgress = 0.0F,
            antivirusProgress = 0
        ),
        VpnState(
            name = "Connected Freemium",
            currentVpnScreenState = MainScreenConnectionState(
                caption = "Connected",
                disableButtonIsVisible = false,
                vpnButtonResId = theme.connectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
                freemiumCountdownText = "04:20"
            ),
            selectedLocationScreenState = anotherLocation,
            subscriptionState = SevenUnits(),
            currentIpState = "11.22.33.44",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isFreemium = true,
            isAdBlockEnabled = false,
            showNpsTopBanner = NpsBannerState.NONE,
            npsQuestionProgress = 0.0F,
            antivirusProgress = -1
        ),
        VpnState(
            name = "Not Paid Subscription",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusDisconnected),
                disableButtonIsVisible = false,
                vpnButtonResId = theme.disconnectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = SixUnits(),
            currentIpState = "98.76.54.32",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isFreemium = false,
            isAdBlockEnabled = false,
            showNpsTopBanner = NpsBannerState.NONE,
            npsQuestionProgress = 0.0F,
            antivirusProgress = -1
        ),
        VpnState(
            name = "Canceled Subscription",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusDisconnected),
                disableButtonIsVisible = false,
                vpnButtonResId = theme.disconnectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = ElevenUnits(),
            currentIpState = "98.76.54.32",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isFreemium = false,
            isAdBlockEnabled = false,
            showNpsTopBanner = NpsBannerState.NONE,
            npsQuestionProgress = 0.0F,
            antivirusProgress = -1
        ),
        VpnState(
            name = "Subscription End",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusDisconnected),
                disableButtonIsVisible = false,
                vpnButtonResId = theme.disconnectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = EightUnits(),
            currentIpState = "98.76.54.32",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isFreemium = false,
            isAdBlockEnabled = false,
            showNpsTopBanner = NpsBannerState.NONE,
            npsQuestionProgress = 0.0F,
            antivirusProgress = -1
        ),
        // Trial Long
        VpnState(
            name = "Trial Long",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusDisconnected),
                disableButtonIsVisible = false,
                vpnButtonResId = theme.disconnectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = ThreeUnits(
                15.minutes.inWholeSeconds,
                System.currentTimeMillis() + 15.minutes.inWholeMilliseconds
            ),
            currentIpState = "98.76.54.32",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isFreemium = false,
            isAdBlockEnabled = false,
            showNpsTopBanner = NpsBannerState.NONE,
            npsQuestionProgress = 0.0F,
            antivirusProgress = -1
        ),
        // Trial Normal
        VpnState(
            name = "Trial Normal",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusDisconnected),
                disableButtonIsVisible = false,
                vpnButtonResId = theme.disconnectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = ThreeUnits(
                15,
                System.currentTimeMillis() / 1000 + 70.minutes.inWholeSeconds
            ),
            currentIpState = "98.76.54.32",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isFreemium = false,
            isAdBlockEnabled = false,
            showNpsTopBanner = NpsBannerState.NONE,
            npsQuestionProgress = 0.0F,
            antivirusProgress = -1
        ),
        // Trial End
        VpnState(
            name = "Trial End",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusDisconnected),
                disableButtonIsVisible = false,
                vpnButtonResId = theme.disconnectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = FourUnits(),
            currentIpState = "98.76.54.32",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isFreemium = false,
            isAdBlockEnabled = false,
            showNpsTopBanner = NpsBannerState.NONE,
            npsQuestionProgress = 0.0F,
            antivirusProgress = -1
        ),
        // NPS Question progress
        VpnState(
            name = "Disconnected, NPS Question",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusDisconnected),
                disableButtonIsVisible = false,
                vpnButtonResId = theme.disconnectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = SevenUnits(),
            currentIpState = "98.76.54.32",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "23:59:59",
            isFreemium = false,
            isAdBlockEnabled = false,
            showNpsTopBanner = NpsBannerState.QUESTION,
            npsQuestionProgress = 0.5F,
            antivirusProgress = -1
        ),
        // NPS Response progress
        VpnState(
            name = "NPS Response",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusDisconnected),
                disableButtonIsVisible = false,
                vpnButtonResId = theme.disconnectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = SevenUnits(),
            currentIpState = "98.76.54.32",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isFreemium = false,
            isAdBlockEnabled = true,
            showNpsTopBanner = NpsBannerState.RESPONSE,
            npsQuestionProgress = 1.0F,
            antivirusProgress = -1
        ),
        // NPS Dislike Response
        VpnState(
            name = "NPS Response Dislike",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusDisconnected),
                disableButtonIsVisible = false,
                vpnButtonResId = theme.disconnectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = SevenUnits(),
            currentIpState = "98.76.54.32",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isFreemium = false,
            isAdBlockEnabled = true,
            showNpsTopBanner = NpsBannerState.DISLIKE,
            npsQuestionProgress = 1.0F,
            antivirusProgress = -1
        ),
        // NPS Remove NPS
        VpnState(
            name = "NPS Remove NPS 1",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusDisconnected),
                disableButtonIsVisible = false,
                vpnButtonResId = theme.disconnectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = SevenUnits(),
            currentIpState = "98.76.54.32",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isFreemium = false,
            isAdBlockEnabled = true,
            showNpsTopBanner = NpsBannerState.REMOVE_NPS_1,
            npsQuestionProgress = 1.0F,
            antivirusProgress = -1
        ),
        // Antivirus Scanning in progress
        VpnState(
            name = "Antivirus Scanning in progress",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusDisconnected),
                disableButtonIsVisible = false,
                vpnButtonResId = theme.disconnectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = SevenUnits(),
            currentIpState = "98.76.54.32",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isFreemium = false,
            isAdBlockEnabled = true,
            showNpsTopBanner = NpsBannerState.NONE,
            npsQuestionProgress = 1.0F,
            antivirusProgress = 75
        ),
        // Antivirus Scanning is finished
        VpnState(
            name = "Antivirus Scanning is finished",
            currentVpnScreenState = MainScreenConnectionState(
                caption = context.getString(StringIds.statusDisconnected),
                disableButtonIsVisible = false,
                vpnButtonResId = theme.disconnectedVpnButtonRes(),
                vpnProtocolCaption = "IKEv2",
            ),
            selectedLocationScreenState = usLocation,
            subscriptionState = SevenUnits(),
            currentIpState = "98.76.54.32",
            needToShowSwitchPlan = false,
            switchToAnnualTimer = "",
            isFreemium = false,
            isAdBlockEnabled = true,
            showNpsTopBanner = NpsBannerState.NONE,
            npsQuestionProgress = 1.0F,
            antivirusProgress = 100
        )
    )
}
