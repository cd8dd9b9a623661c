/*
 * Supplies the screen content for the subscription destinations, each as a lambda shaped like the
 * content of a Navigation Compose composable destination. Typed lambdas decode the back stack
 * entry with toRoute into a route class from SubscriptionNavigationApiImpl, then convert its
 * navType string with NavigationType.valueOf before building the screen. The other lambdas ignore
 * the entry. A typed lambda must be registered under the destination of that same route class,
 * because toRoute reads the entry's arguments as that class.
 */
package subscription.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import cancelflow.CancelFlowReasonsScreen
import cancelflow.FirstCancelFlowScreen
import cancelflow.FourthCancelFlowScreen
import cancelflow.NewLtoScreen
import cancelflow.ThirdCancelFlowScreen
import com.constant.NavigationType
import app.annual.SwitchToAnnualScreen
import app.braberel.BrabeRelScreen
import app.paywall.PriceScreen
import app.winback.TalleVexRoute
import paywall.FirstPaywallTrialMode
import paywall.SecondStepPaywall
import paywall.SwitchToTrialAnimation

// Screen contents of the subscription navigation destinations; typed routes carry the NavigationType name.
object SubscriptionNavigationComposables {

    /**
     * NavigationType.valueOf matches the exact constant name and throws IllegalArgumentException
     * for any other string, so a mismatched navType fails while this content composes.
     */
    val typedScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        PriceScreen(
            navType = NavigationType.valueOf(
                backStackEntry.toRoute<SubscriptionNavigationApiImpl.PriceScreen>().navType
            )
        )
    }
    /**
     * Reads no route arguments; the entry is unused.
     */
    val simpleScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        BrabeRelScreen()
    }
    /**
     * Shows TalleVexRoute with no arguments taken from the entry.
     */
    val checkoutScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        TalleVexRoute()
    }

    /**
     * Uses the same decoding as the price screen, read from the SecondPaywall route.
     */
    val typedPickerComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        SecondStepPaywall(
            navType = NavigationType.valueOf(
                backStackEntry.toRoute<SubscriptionNavigationApiImpl.SecondPaywall>().navType
            )
        )
    }

    /**
     * The content is SwitchToAnnualScreen, which takes no arguments.
     */
    val settingsScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SwitchToAnnualScreen()
    }

    /**
     * Starts the cancel flow with FirstCancelFlowScreen and no route arguments.
     */
    val placeholderScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        FirstCancelFlowScreen()
    }

    val bannerScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        CancelFlowReasonsScreen()
    }

    /**
     * Decodes navType from the ThirdCancelFlow route.
     */
    val typedDetailComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        ThirdCancelFlowScreen(
            navType = NavigationType.valueOf(
                backStackEntry.toRoute<SubscriptionNavigationApiImpl.ThirdCancelFlow>().navType
            )
        )
    }
    /**
     * Decodes navType from the NewLTO route.
     */
    val typedListComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        NewLtoScreen(
            navType = NavigationType.valueOf(
                backStackEntry.toRoute<SubscriptionNavigationApiImpl.NewLTO>().navType
            )
        )
    }
    val iconScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        FourthCancelFlowScreen()
    }

    /**
     * The decoded type is passed as launchType, not navType.
     */
    val typedSearchComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        FirstPaywallTrialMode(
            launchType = NavigationType.valueOf(
                backStackEntry.toRoute<SubscriptionNavigationApiImpl.FirstPaywallTrialMode>().navType
            )
        )
    }

    /**
     * Decodes navType from the SwitchAnimationScreen route.
     */
    val typedInfoComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        SwitchToTrialAnimation(
            navType = NavigationType.valueOf(
                backStackEntry.toRoute<SubscriptionNavigationApiImpl.SwitchAnimationScreen>().navType
            )
        )
    }
}
