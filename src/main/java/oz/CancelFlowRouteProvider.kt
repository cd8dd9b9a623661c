/*
 * Declares the navigation contract of the cancel flow. A host adds the flow's screens through the
 * inherited addGraph, which forwards to registerRoutes. Each remaining member returns the
 * NavTypeProvider of one screen in the flow. Some take a navType string that the implementation
 * uses to build that screen's route; the others take no argument.
 */
package oz

import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import app.navigation2.FeatureApi
import app.navigation2.NavTypeProvider

/**
 * A feature's navigation API: registerRoutes adds its destinations to a graph (hosts call it through
 * [FeatureApi.addGraph]); the other members give its routes.
 */
interface CancelFlowRouteProvider : FeatureApi {
    fun registerRoutes(navGraphBuilder: NavGraphBuilder, navController: NavController, modifier: Modifier)

    /**
     * The host's NavHostController can be passed to registerRoutes as it is, because
     * NavHostController is a NavController; registerRoutes needs nothing beyond the base type.
     */
    override fun addGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) =
        registerRoutes(navGraphBuilder, navController, modifier)

    /**
     * This provider and the other members that take a String need the caller's navigation type to
     * build the route; winback, switchToAnnual, firstCancelFlow, cancelFlowReasons and
     * fourthCancelFlow take none.
     */
    fun priceScreenNavType(navType: String): NavTypeProvider

    fun brabeRelNavType(navType: String): NavTypeProvider

    fun winbackNavType(): NavTypeProvider

    fun secondPaywallNavType(navType: String): NavTypeProvider

    fun switchToAnnualNavType(): NavTypeProvider

    fun firstCancelFlowNavType(): NavTypeProvider

    fun cancelFlowReasonsNavType(): NavTypeProvider

    fun thirdCancelFlowNavType(navType: String): NavTypeProvider

    fun newLtoNavType(navType: String): NavTypeProvider

    fun fourthCancelFlowNavType(): NavTypeProvider

    fun firstPaywallTrialModeNavType(navType: String): NavTypeProvider

    fun switchAnimationScreenNavType(navType: String): NavTypeProvider
}
