/*
 * Defines the subscription screens' type-safe routes, hands callers providers that build route
 * values, and binds each route type to a screen in a navigation graph. Every route class is
 * serializable, so the navigation library derives each destination's route pattern and arguments
 * from the class's serializer. The factory methods wrap the construction of a route in a
 * NavTypeProvider lambda. registerRoutes registers all twelve route types with composable
 * destinations.
 */
package subscription.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline
import oz.CancelFlowRouteProvider
import app.navigation2.NavTypeProvider
import ui.motion.MotionSpecs

/**
 * Callers outside this module reach these routes only through the CancelFlowRouteProvider methods,
 * which return NavTypeProvider values, because the route classes themselves are internal.
 */
class SubscriptionNavigationApiImpl : CancelFlowRouteProvider {

    // region Serializable Route Objects

    @Serializable
    internal data class PriceScreen(val navType: String)

    /**
     * Internal, not private: navigation finds a route's serializer by reflection, which cannot
     * reach a private class.
     */
    @Serializable
    internal data class BrabeRel(val navType: String)

    /**
     * An object route carries no arguments, so its route is just its serial name, and every
     * provider that returns it yields the same single instance.
     */
    @Serializable
    internal object Winback

    /**
     * navType has no default, so the library makes it a required path argument of this route's
     * pattern rather than a query parameter.
     */
    @Serializable
    internal data class SecondPaywall(val navType: String)

    @Serializable
    internal object SwitchToAnnual

    @Serializable
    internal object FirstCancelFlow

    @Serializable
    internal object CancelFlowReasons

    /**
     * As a value class, this route serializes as its single String property.
     */
    @Serializable
    @JvmInline
    internal value class ThirdCancelFlow(val navType: String)

    @Serializable
    @JvmInline
    internal value class NewLTO(val navType: String)

    @Serializable
    internal object FourthCancelFlow

    @Serializable
    @JvmInline
    internal value class FirstPaywallTrialMode(val navType: String)

    @Serializable
    @JvmInline
    internal value class SwitchAnimationScreen(val navType: String)

    // endregion

    // region NavType Factory Methods

    override fun priceScreenNavType(navType: String): NavTypeProvider =
        NavTypeProvider { PriceScreen(navType) }

    /**
     * The lambda captures navType, and a new BrabeRel holding that value is built each time the
     * lambda runs.
     */
    override fun brabeRelNavType(navType: String): NavTypeProvider =
        NavTypeProvider { BrabeRel(navType) }

    /**
     * Unlike the argument-taking factories, this one has no parameter, because the route is an
     * object.
     */
    override fun winbackNavType(): NavTypeProvider =
        NavTypeProvider { Winback }

    override fun secondPaywallNavType(navType: String): NavTypeProvider =
        NavTypeProvider { SecondPaywall(navType) }

    override fun switchToAnnualNavType(): NavTypeProvider =
        NavTypeProvider { SwitchToAnnual }

    override fun firstCancelFlowNavType(): NavTypeProvider =
        NavTypeProvider { FirstCancelFlow }

    override fun cancelFlowReasonsNavType(): NavTypeProvider =
        NavTypeProvider { CancelFlowReasons }

    override fun thirdCancelFlowNavType(navType: String): NavTypeProvider =
        NavTypeProvider { ThirdCancelFlow(navType) }

    override fun newLtoNavType(navType: String): NavTypeProvider =
        NavTypeProvider { NewLTO(navType) }

    override fun fourthCancelFlowNavType(): NavTypeProvider =
        NavTypeProvider { FourthCancelFlow }

    override fun firstPaywallTrialModeNavType(navType: String): NavTypeProvider =
        NavTypeProvider { FirstPaywallTrialMode(navType) }

    override fun switchAnimationScreenNavType(navType: String): NavTypeProvider =
        NavTypeProvider { SwitchAnimationScreen(navType) }

    // endregion

    // region Route Registration

    override fun registerRoutes(
        navGraphBuilder: NavGraphBuilder,
        navController: NavController,
        modifier: Modifier
    ) {
        // composable is an extension on NavGraphBuilder, so with makes the builder its receiver.
        // Each call registers one destination keyed by its route type's serializer, with content
        // supplied as a shared composable value.
        with(navGraphBuilder) {
            // The cancel flow's steps and its discount offer, the animation after the switch to the
            // trial, the paywalls and the offers.
            composable<FirstCancelFlow>(content = SubscriptionNavigationComposables.placeholderScreenComposable)
            composable<CancelFlowReasons>(content = SubscriptionNavigationComposables.bannerScreenComposable)
            composable<ThirdCancelFlow>(content = SubscriptionNavigationComposables.typedDetailComposable)
            composable<FourthCancelFlow>(content = SubscriptionNavigationComposables.iconScreenComposable)
            composable<SwitchAnimationScreen>(content = SubscriptionNavigationComposables.typedInfoComposable)
            composable<FirstPaywallTrialMode>(content = SubscriptionNavigationComposables.typedSearchComposable)
            composable<PriceScreen>(content = SubscriptionNavigationComposables.typedScreenComposable)
            composable<SwitchToAnnual>(content = SubscriptionNavigationComposables.settingsScreenComposable)
            composable<NewLTO>(content = SubscriptionNavigationComposables.typedListComposable)
            composable<BrabeRel>(
                deepLinks = listOf(
                    navDeepLink<BrabeRel>(basePath = "deeplink://lto") { }
                ),
                exitTransition = {
                    MotionSpecs.exitSlideOut(this, 1000)
                },
                content = SubscriptionNavigationComposables.simpleScreenComposable)

            // Only this route and BrabeRel override the exit transition; the others keep
            // the graph's default.
            composable<Winback>(
                exitTransition = {
                    MotionSpecs.exitSlideOut(this, 1000)
                }
            , content = SubscriptionNavigationComposables.checkoutScreenComposable)

            // Passing only content leaves this destination with no deep link and the graph's
            // default transitions.
            composable<SecondPaywall>(content = SubscriptionNavigationComposables.typedPickerComposable)
        }
    }

    // endregion
}
