package navhost

import account.MyAccountNavigationApi
import androidx.compose.runtime.Composable
import antivirusapi.AntivirusNavigationApi
import antivirusapi.AntivirusRootNavigationApi
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import app.autoconnect.navigation.AutoConnectNavigationApi
import app.location2.LocationSettings
import app.navigation2.FeatureApi
import app.navigation2.registerGraph
import app.task.LocalAccountSource
import bottombar.ProductsInternalNavigationApi
import feature.BottomBarHolderApi
import intro.navigation.IntroNavigationGraph
import navgraph.FeatureNavGraph
import org.koin.compose.koinInject
import oz.CancelFlowRouteProvider
import settingsapi.SettingsNavigationApi
import debugpanel.api.DebugPanelNavigationApi
import webview.api.SupportDialogArgs

/**
 * The root NavHost. It starts at the splash, whose graph gives the entry route, and registers
 * every feature graph of the root level.
 */
@Composable
fun AppNavHost(
    navController: NavHostController,
    modifier: Modifier = Modifier,
    splashNavGraph: FeatureNavGraph = koinInject(),
    features: List<FeatureApi> = rootFeatures(),
) {
    NavHost(
        navController = navController,
        startDestination = splashNavGraph.navGraphEntry.route(),
        modifier = modifier,
    ) {
        registerGraph(splashNavGraph, navController, modifier)
        features.forEach { feature -> registerGraph(feature, navController, modifier) }
    }
}

/** The feature graphs of the root level: one line each. */
@Composable
private fun rootFeatures(): List<FeatureApi> = listOf(
    koinInject<BottomBarHolderApi>(),
    koinInject<LocationSettings>(),
    koinInject<LocalAccountSource>(),
    IntroNavigationGraph,
    koinInject<CancelFlowRouteProvider>(),
    koinInject<AutoConnectNavigationApi>(),
    koinInject<SettingsNavigationApi>(),
    koinInject<SupportDialogArgs>(),
    // My Account, which the settings root opens through the root navigator.
    koinInject<MyAccountNavigationApi>(),
    // The antivirus (its home, which the main screen's banner opens) and its root-level screens.
    koinInject<AntivirusNavigationApi>(),
    koinInject<AntivirusRootNavigationApi>(),
    // The pro/basic paywall, which My Account opens for the pro/basic test's groups.
    koinInject<ProductsInternalNavigationApi>(),
    // The debug panel, which the settings root opens (no destinations in a build without it).
    koinInject<DebugPanelNavigationApi>(),
    // The mock-location map's favourites (add a point, the list).
    com.taldezo.mock_gps_impl.navigation.MockGpsRootGraph,
)
