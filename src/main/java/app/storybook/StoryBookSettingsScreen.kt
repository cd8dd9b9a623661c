/*
 * Builds sample cases for the settings-area screens as fixed lists and shows them as one scrolling
 * list of plates. Tapping a plate stores a composable lambda in activeSheet, and the next
 * recomposition draws that lambda instead of the list. A back callback, registered again each time
 * activeSheet changes, clears it, and so does the close lambda that replaces each screen's back
 * action. The scenario lists are top-level vals, built once per process. The split-tunnel apps and
 * their scenarios are built again on each composition of the list, because they need the context's
 * PackageManager.
 */
package app.storybook

import alretia.alreTiaScreenInternal
import android.content.pm.ApplicationInfo
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import app.item.AppItemCompose
import app.language.Language
import app.navigation2.FeatureNavigatorViewModel
import app.settings.languages.LanguageScreenInternal
import app.settings.screen.AppSettingsScreenInternal
import app.theme4.Dimens.screenContentPadding
import app.theme4.SnackbarState
import app.ui.interactive.textAndIconPlate
import app.ui.vpnprotocol.VpnProtocolScreenInternal
import app.vpnsettings.VpnSettingsScreenInternal
import com.velverex.root_settings.RootSettingsScreenInternal
import common.screenBackground
import java.util.Locale
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import settings.help.HelpScreenInternal
import settings.themeselector.ThemeSelectorInternal
import shieldstate.IdleShieldState
import shieldstate.SubscriptionShieldState
import shieldstate.TalleVikShieldState
import theme.AppTheme
import themes.LightTheme
import themes.NightTheme
import themes.OldTheme
// The VPN states are the state resolver's codes, as in the account scenarios.
import auth2.EightUnits as ExpiredSubscription
import auth2.OneUnit as GuestSubscription
import auth2.SevenUnits as ActiveSubscription
import auth2.SixUnits as FreeSubscription

/**
 * There are five root cases: guest, free, active, shield and expired. Only the active case sets
 * subscriptionEndTime: now in seconds plus 30 × 86400 = 2,592,000 s. That value is fixed when the
 * list is created, so daysLeft shows 29 once even a second has passed ((2,592,000 − 5) / 86,400
 * truncates to 29), and one day less for each day the process lives.
 */
private val rootSettingsScenarios = listOf(
    RootSettingsScreenTestScenario(
        name = "Freemium - Not Logged In",
        isFreemium = true,
        userEmail = null,
        subscriptionState = GuestSubscription(),
        shieldSubscriptionState = IdleShieldState(),
    ),
    RootSettingsScreenTestScenario(
        name = "Freemium - Logged In",
        isFreemium = true,
        userEmail = "user@example.com",
        subscriptionState = FreeSubscription(),
        shieldSubscriptionState = SubscriptionShieldState(),
    ),
    RootSettingsScreenTestScenario(
        name = "Premium - Active Subscription",
        userEmail = "user@example.com",
        subscriptionState = ActiveSubscription(),
        shieldSubscriptionState = SubscriptionShieldState(),
        subscriptionEndTime = System.currentTimeMillis() / 1000 + 30 * 86400,
    ),
    RootSettingsScreenTestScenario(
        name = "Premium - With Shield Subscription",
        userEmail = "user@example.com",
        subscriptionState = ActiveSubscription(),
        shieldSubscriptionState = TalleVikShieldState(),
    ),
    RootSettingsScreenTestScenario(
        name = "Premium - Expired Subscription",
        userEmail = "user@example.com",
        subscriptionState = ExpiredSubscription(),
        shieldSubscriptionState = SubscriptionShieldState(),
    ),
)

/**
 * Arguments by position: name, isAutoThemeMode, selectedLanguageName, version and snackbar state.
 * The third case passes null for the auto-theme flag and the second passes a null version, so
 * those null paths are shown.
 */
private val appSettingsScenarios = listOf(
    AppSettingsScreenTestScenario("Auto Theme", true, "English", "1.0.0", SnackbarState.EMPTY),
    AppSettingsScreenTestScenario("No Version", false, "Deutsch", null, SnackbarState.EMPTY),
    AppSettingsScreenTestScenario("With Snackbar", null, "English", "1.0.0", SnackbarState(show = true, message = "Purchases restored")),
)

/**
 * Arguments by position: name, auto-connect caption, split-tunnel caption, isFreemium and version.
 */
private val vpnSettingsScenarios = listOf(
    VpnSettingsScreenTestScenario("Premium", "On", "Off", false, "1.0.0"),
    VpnSettingsScreenTestScenario("Freemium", "Off", "Off", true, "1.0.0"),
)

/**
 * The selected protocol is 5, 0 or null, so the screen is shown with a selection, with zero and
 * with none. Only the second case raises the double-location alert.
 */
private val vpnProtocolScenarios = listOf(
    VpnProtocolScreenTestScenario("Protocol Selected", false, 5),
    VpnProtocolScreenTestScenario("Double Location Set", true, 0),
    VpnProtocolScreenTestScenario("No Protocol", false, null),
)

/**
 * "Auto" and "Light" both pass LightTheme() and differ only in the isAuto flag.
 */
private val themeSelectorScenarios = listOf(
    ThemeSelectorScreenTestScenario("Auto", true, LightTheme()),
    ThemeSelectorScreenTestScenario("Light", false, LightTheme()),
    ThemeSelectorScreenTestScenario("Dark", false, NightTheme()),
    ThemeSelectorScreenTestScenario("Classic", false, OldTheme()),
)

/**
 * The snackbar case also passes a null version.
 */
private val helpScenarios = listOf(
    HelpScreenTestScenario("Default", "1.0.0", SnackbarState.EMPTY),
    HelpScreenTestScenario("With Snackbar", null, SnackbarState(show = true, message = "No internet connection")),
)

/**
 * Only English passes the third Language argument. "Empty List" renders the screen with no rows.
 */
private val languageScenarios = listOf(
    LanguageScreenTestScenario(
        "Languages",
        listOf(Language("English", "en", true), Language("Deutsch", "de"), Language("Español", "es")),
    ),
    LanguageScreenTestScenario("Empty List", emptyList()),
)

/** The split-tunnel list's samples, on [apps] (ids, names and ticks only). */
private fun alreTiaScenarios(apps: List<AppItemCompose>) = listOf(
    AlreTiaScreenTestScenario("Switched Off", false, false, false, emptyList(), 0),
    AlreTiaScreenTestScenario("Bypass VPN", false, true, false, apps, 0),
    AlreTiaScreenTestScenario("Route Via VPN", false, true, false, apps, 1),
)

/** Whole days until an expiry in seconds, as the settings root counts them. */
private fun daysLeft(expiry: Long?): Int? =
    expiry?.let { ((it - System.currentTimeMillis() / 1000) / 86400).toInt().coerceAtLeast(0) }

/**
 * Storybook list of the settings screens' cases. Tapping one replaces the list with that screen's
 * body, built from the scenario's fixed states; its back action and the system back return to the
 * list, other callbacks do nothing.
 */
@Composable
fun StoryBookSettingsScreen(
    appTheme: AppTheme = LocalAppTheme.current,
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
) {
    // This holds the screen to draw in place of the list, and null shows the list. Because it uses
    // remember and not rememberSaveable, a configuration change returns to the list.
    var activeSheet by remember { mutableStateOf<(@Composable () -> Unit)?>(null) }
    // This is null outside a back-dispatcher owner. In that case no callback is added and system
    // back is not intercepted.
    val backDispatcherOwner = LocalOnBackPressedDispatcherOwner.current
    // Used only to build the sample AppItemCompose entries for the split-tunnel cases.
    val packageManager = LocalContext.current.packageManager
    // This is the shared back action handed to each screen. Clearing the state recomposes to the
    // list.
    val close = { activeSheet = null }

    // Keyed on activeSheet, so every change disposes the old callback and adds a new one. The
    // dispatcher calls the callback added most recently first.
    DisposableEffect(activeSheet) {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The callback is always enabled, so a back press with the list showing is still
                // consumed here and goes to navigator.canNavigate().
                if (activeSheet == null) {
                    navigator.canNavigate()
                    return
                }
                // Clearing the state shows the list again and, through the effect key, swaps in a
                // fresh callback.
                activeSheet = null
            }
        }
        backDispatcherOwner?.onBackPressedDispatcher?.addCallback(callback)
        // Removing the callback on dispose stops old callbacks from piling up on the dispatcher.
        onDispose { callback.remove() }
    }

    if (activeSheet != null) {
        // This reads the state again inside the branch, so a null between the check and the call
        // draws nothing.
        activeSheet?.invoke()
    } else Column(
        modifier = Modifier.fillMaxSize().screenBackground(appTheme.backgroundColor).systemBarsPadding()
            .padding(screenContentPadding)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Makes one row per case. Its action stores the sheet lambda, and the list then gives way
        // to that screen on the next recomposition.
        val plate = @Composable { title: String, sheet: @Composable () -> Unit ->
            textAndIconPlate(
                title,
                appTheme.textColorRes,
                appTheme.backgroundColor,
                false,
                colorResource(appTheme.textColorRes),
                Color.Transparent,
                action = { activeSheet = sheet },
            )
        }
        // Expiry days come from daysLeft for both subscriptions, and a null expiry gives null
        // days. All eight callbacks do nothing and no close is passed, so only system back leaves
        // these screens.
        for (scenario in rootSettingsScenarios) {
            plate("Settings - ${scenario.name}") {
                RootSettingsScreenInternal(
                    appTheme, scenario.userEmail, scenario.subscriptionState, scenario.shieldSubscriptionState,
                    scenario.subscriptionPlanName, daysLeft(scenario.subscriptionEndTime), scenario.subscriptionEndTime,
                    scenario.shieldSubscriptionPlanName, scenario.shieldSubscriptionExpireTime,
                    daysLeft(scenario.shieldSubscriptionExpireTime), Locale.getDefault(), scenario.vpnSlotInfo, false,
                    {}, {}, {}, {}, {}, {}, {}, {},
                )
            }
        }
        // close is passed as the screen's back action and the other four callbacks do nothing.
        for (scenario in appSettingsScenarios) {
            plate("App Settings - ${scenario.name}") {
                AppSettingsScreenInternal(
                    appTheme, scenario.isAutoThemeMode, scenario.selectedLanguageName, scenario.version,
                    scenario.showSnackbar, close, {}, {}, {}, {},
                )
            }
        }
        // The last argument, close, is the only live callback.
        for (scenario in vpnSettingsScenarios) {
            plate("VPN Settings - ${scenario.name}") {
                VpnSettingsScreenInternal(
                    appTheme, scenario.autoConnectPlateCaption, scenario.alreTiaCaption, scenario.isFreemium,
                    scenario.version, close,
                )
            }
        }
        // close is wrapped in a lambda here, which has the same effect as passing it directly.
        for (scenario in vpnProtocolScenarios) {
            plate("VPN Protocol - ${scenario.name}") {
                VpnProtocolScreenInternal(appTheme, scenario.doubleLocationAlert, scenario.selectedProtocol, { close() }, {})
            }
        }
        // This screen takes no appTheme. It is styled by the scenario's theme instead.
        for (scenario in themeSelectorScenarios) {
            plate("Theme Selector - ${scenario.name}") {
                ThemeSelectorInternal(scenario.isAuto, scenario.theme, close, {}, {})
            }
        }
        // close comes before the five no-op callbacks.
        for (scenario in helpScenarios) {
            plate("Help - ${scenario.name}") {
                HelpScreenInternal(appTheme, scenario.version, scenario.snackbarState, close, {}, {}, {}, {}, {})
            }
        }
        // close is the last argument, after a no-op callback.
        for (scenario in languageScenarios) {
            plate("Language - ${scenario.name}") {
                LanguageScreenInternal(appTheme, scenario.languages, {}, close)
            }
        }
        // The package ids come from the lowercased names, for example com.example.mail. Only
        // "Mail" passes true for the boolean flag, and every entry gets an empty ApplicationInfo.
        val apps = listOf("Browser", "Mail", "Maps").map {
            AppItemCompose("com.example.${it.lowercase()}", ApplicationInfo(), packageManager, it == "Mail", it)
        }
        // "Switched Off" passes an empty app list. The other two cases share the three apps and
        // differ in the last value, 0 or 1.
        for (scenario in alreTiaScenarios(apps)) {
            plate("Split Tunneling - ${scenario.name}") {
                alreTiaScreenInternal(
                    appTheme, scenario.splitTunnelingState, scenario.splitTunnelingType, scenario.apps,
                    {}, {}, { _, _ -> }, close,
                )
            }
        }
    }
}
