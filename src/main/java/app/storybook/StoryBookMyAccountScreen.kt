/*
 * Shows a storybook list of fixed account-screen cases and opens the real account screen with the
 * chosen case's inputs. The scenario list is built once at file level. Each list plate stores a
 * lambda in the activeSheet state, and the next recomposition renders that lambda instead of the
 * list. A back-press callback, registered again whenever activeSheet changes, clears the state to
 * return to the list, and the screen's own first callback does the same. Scenarios that omit
 * switchToAnnual, annualPlanPrice, vpnSlotInfo or snackbarState take the defaults of
 * AccountScreenTestScenario.
 */
package app.storybook

import account.AccountScreenInternal
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.res.colorResource
import app.navigation2.FeatureNavigatorViewModel
import locals.LocalAppTheme
import theme.AppTheme
import app.theme4.SnackbarState
import app.theme4.Dimens.screenContentPadding
import androidx.compose.foundation.layout.systemBarsPadding
import common.screenBackground
import app.ui.interactive.textAndIconPlate
import java.util.Locale
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import shieldstate.FallbackShieldState
import shieldstate.IdleShieldState
import shieldstate.SubscriptionShieldState
// The VPN states are the codes that the state resolver (app.subscription5.SubscriptionStateResolver)
// gives each case: no subscription (not signed in), a plan never paid (start 0), the active plan
// ("premium"), an ended plan that renews ("premium end"); the settings root names them alike.
import auth2.SevenUnits as ActiveSubscription
import auth2.EightUnits as ExpiredSubscription
import auth2.SixUnits as FreeSubscription
import auth2.OneUnit as GuestSubscription

/**
 * Test scenarios for the account screen.
 */
private val scenarios = listOf(
    AccountScreenTestScenario(
        name = "Freemium - Not Logged In",
        vpnSubscriptionState = GuestSubscription(),
        shieldSubscriptionState = IdleShieldState(),
        isUserGuest = true,
    ),

    AccountScreenTestScenario(
        name = "Freemium - Logged In",
        vpnSubscriptionState = FreeSubscription(),
        shieldSubscriptionState = SubscriptionShieldState(),
        isUserGuest = false,
    ),

    AccountScreenTestScenario(
        name = "Premium - Active Subscription",
        vpnSubscriptionState = ActiveSubscription(),
        shieldSubscriptionState = SubscriptionShieldState(),
        isUserGuest = false,
        switchToAnnual = true,
    ),

    AccountScreenTestScenario(
        name = "Premium - Infinity Subscription",
        vpnSubscriptionState = ActiveSubscription(),
        shieldSubscriptionState = SubscriptionShieldState(),
        isUserGuest = false,
    ),

    AccountScreenTestScenario(
        name = "Premium - Expired Subscription",
        vpnSubscriptionState = ExpiredSubscription(),
        shieldSubscriptionState = SubscriptionShieldState(),
        isUserGuest = false,
    ),

    AccountScreenTestScenario(
        name = "Premium - With Shield Subscription",
        vpnSubscriptionState = ActiveSubscription(),
        shieldSubscriptionState = FallbackShieldState(),
        isUserGuest = false,
    ),

    AccountScreenTestScenario(
        name = "Premium - Cancel Flow",
        vpnSubscriptionState = ActiveSubscription(),
        shieldSubscriptionState = SubscriptionShieldState(),
        isUserGuest = false,
    ),

    AccountScreenTestScenario(
        name = "With Snackbar",
        vpnSubscriptionState = ActiveSubscription(),
        shieldSubscriptionState = SubscriptionShieldState(),
        isUserGuest = false,
        snackbarState = SnackbarState(show = true, message = "This is a snackbar!"),
    ),
)

/**
 * Both parameters have defaults, so the storybook can call it with no arguments; the navigator is
 * the Koin view model registered under the "root" qualifier.
 */
@Composable
fun StoryBookMyAccountScreen(
    appTheme: AppTheme = LocalAppTheme.current,
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
) {
    // Account screen opened from the list, null while the list is shown
    var activeSheet by remember { mutableStateOf<(@Composable () -> Unit)?>(null) }
    // Read here because a CompositionLocal can only be read in composable code, not inside the
    // DisposableEffect block; it may be null, and then no back callback is added.
    val backDispatcherOwner = LocalOnBackPressedDispatcherOwner.current

    // Handle system back button: close the opened screen first, otherwise navigate back
    DisposableEffect(activeSheet) {
        // Created enabled, so while it is registered it takes every back press routed to it and
        // never passes one on.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (activeSheet == null) {
                    // With the list showing, back is handed to the navigator's canNavigate call.
                    navigator.canNavigate()
                    return
                }
                // Clearing the state recomposes into the list and changes the effect key, so this
                // callback is replaced.
                activeSheet = null
            }
        }
        // The effect is keyed on activeSheet, so each change removes the old callback and adds a
        // fresh one, keeping this callback the most recently added on the dispatcher.
        backDispatcherOwner?.onBackPressedDispatcher?.addCallback(callback)
        // Removing it on dispose stops stale callbacks from piling up across key changes or after
        // the screen leaves composition.
        onDispose { callback.remove() }
    }

    // Only one of the list and the opened screen is composed at a time.
    if (activeSheet == null) {
        Column(
            modifier = Modifier.fillMaxSize().screenBackground(appTheme.backgroundColor).systemBarsPadding()
                .padding(screenContentPadding)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // One plate per scenario, in list order; the loop variable is fresh on each pass, so
            // every action lambda keeps its own scenario.
            for (scenario in scenarios) {
                // The action only stores a composable lambda; nothing is drawn until activeSheet
                // changes and the else branch runs it.
                textAndIconPlate(
                    "Account - ${scenario.name}",
                    appTheme.textColorRes,
                    appTheme.backgroundColor,
                    false,
                    colorResource(appTheme.textColorRes),
                    Color.Transparent,
                    action = {
                        activeSheet = {
                            AccountScreenInternal(
                                appTheme,
                                null,
                                null,
                                scenario.vpnSubscriptionState,
                                scenario.shieldSubscriptionState,
                                Locale.getDefault(),
                                scenario.snackbarState,
                                scenario.isUserGuest,
                                scenario.switchToAnnual,
                                scenario.annualPlanPrice,
                                scenario.vpnSlotInfo,
                                {
                                    // The first callback closes the screen; the seven after it are
                                    // empty, so those actions do nothing here.
                                    activeSheet = null // Dismiss the sheet
                                },
                                {},
                                {},
                                {},
                                {},
                                {},
                                {},
                                {},
                            )
                        }
                    },
                )
            }
        }
    } else {
        // A safe call is needed because a delegated var cannot be smart-cast after the null check
        // above.
        activeSheet?.invoke()
    }
}
