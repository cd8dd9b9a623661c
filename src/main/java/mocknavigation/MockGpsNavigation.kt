package mocknavigation

import app.navigation2.FeatureApi
import app.navigation2.NavTypeProvider

/**
 * The mock-location tab's own graph (com.taldezo.mock_gps_impl.navigation.MockGpsNavigationImpl),
 * registered by the tab's holder, which starts on one of its screens by the plan tier and the
 * feature's settings.
 */
interface MockGpsNavigation : FeatureApi {
    /** The premium paywall, for a user without the plan. */
    fun wizardScreen(): NavTypeProvider

    /** The onboarding, before the feature was ever opened. */
    fun emptyLocationsScreen(): NavTypeProvider

    /** The setup description, on the first open after an install. */
    fun historyScreen(): NavTypeProvider

    /** The map that changes the position. */
    fun mapScreen(): NavTypeProvider

    /** The screen after the onboarding: the setup description, as on the first open after an install. */
    fun getLayout(): NavTypeProvider = historyScreen()

    /** The screen after the setup description: the setup steps, which check the device and lead on to the map. */
    fun nextDestination(): NavTypeProvider = setupScreen(false)

    /** The screen after the setup steps, once the device is ready: the map. */
    fun getBlueprint(): NavTypeProvider = mapScreen()

    /** The setup steps (developer options, mock-location app). */
    fun setupScreen(backNavigate: Boolean): NavTypeProvider

    /** The map's names: the setup steps, the steps from the start, a point to name as favourite, the favourites. */
    fun setupSteps(backNavigate: Boolean): NavTypeProvider = setupScreen(backNavigate)
    val stepsHolder: NavTypeProvider get() = setupScreen(false)
    fun findStep(display: String): NavTypeProvider
    fun favorites(): NavTypeProvider
}

/** The mock-location graph in the products tab (MockLocationNavGraph). */
typealias MockLocationNavigation = mockgps.MockGpsNavigationApi
