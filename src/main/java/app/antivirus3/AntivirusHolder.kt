/*
 * Picks a start route for the antivirus feature from the ViewModel's scan destination,
 * subscription and product id flows, and stores it in the ViewModel's state. Once that state is
 * non-null it becomes the start destination of a NavHost holding the feature graph; until then the
 * full-screen box is empty. Navigation commands from the injected navigator are collected for the
 * life of the composition and applied to the same NavController.
 */
package app.antivirus3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.navigation2.FeatureNavigator
import app.navigation2.registerGraph
import com.obvivik.navigation.InternalAntivirusNavigationApiImpl
import antivirus.AntivirusDestination
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.getKoin
import org.koin.core.qualifier.named
import belmetix.isScanServiceRunning

@Composable
internal fun AntivirusHolder(
    navigator: FeatureNavigator = getKoin().get(named("antivirus")),
    viewModel: AntivirusViewModel = koinViewModel()
) {

    // Remembered across recompositions, so the collector effect keyed on it starts only once and
    // sends commands to the controller the NavHost uses.
    val navController = rememberNavController()
    val context = LocalContext.current

    val state = viewModel.state.collectAsStateWithLifecycle()
    // scanState is a SharedFlow with no current value, so an initial null is given here; the
    // effect below does nothing for null.
    val scanDestination = viewModel.scanState.collectAsStateWithLifecycle(initialValue = null)
    val state3 = viewModel.subscriptionState.collectAsStateWithLifecycle()
    val state4 = viewModel.cloakingState.collectAsStateWithLifecycle()

    // Re-runs whenever the destination, subscription or product id changes, cancelling the
    // previous run. While the product id is still null, null differs from both test ids, so with
    // state3 also null the condition is true and navigation goes ahead.
    LaunchedEffect(scanDestination.value, state3.value, state4.value) {
        // Without a subscription, the test variants get no automatic navigation
        if (state3.value == true || (
                    state4.value != "vee_pro_basic_test1" && state4.value != "vee_pro_basic_test2"
                )) {
            val destination = scanDestination.value
            if (destination != null) {
                if (isScanServiceRunning(context)) {
                    // Sets the scanning route only when no start route exists yet, so a running
                    // scan never replaces a route already chosen.
                    if (state.value == null) {
                        viewModel.setState(InternalAntivirusNavigationApiImpl.scanningRoute().route())
                    }
                } else {
                    when (destination) {
                        AntivirusDestination.FIRST_SCAN -> {
                            viewModel.setState(InternalAntivirusNavigationApiImpl.firstScanRoute().route())
                            // FIRST_SCAN and ANTIVIRUS_SCAN_SETTINGS also start a scan. The other
                            // listed destinations only set a route, and unlisted ones change
                            // nothing.
                            viewModel.runScan()
                        }
                        AntivirusDestination.ANTIVIRUS_SCAN_SETTINGS -> {
                            viewModel.setState(InternalAntivirusNavigationApiImpl.settingsRoute().route())
                            viewModel.runScan()
                        }
                        AntivirusDestination.ANTIVIRUS_TAKE_SLOT -> {
                            viewModel.setState(InternalAntivirusNavigationApiImpl.acquireSlotRoute().route())
                        }
                        AntivirusDestination.ANTIVIRUS_SUBSCRIPTION -> {
                            viewModel.setState(InternalAntivirusNavigationApiImpl.subsRoute().route())
                        }
                        AntivirusDestination.ANTIVIRUS_SUBSCRIPTION_EXPIRED -> {
                            viewModel.setState(InternalAntivirusNavigationApiImpl.subscriptionExpiredRoute().route())
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    LaunchedEffect(navController) {
        navigator.eventFlow.collect(AntivirusStateCollector(state, navController))
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        state.value?.let { startDestination ->
            NavHost(
                navController,
                startDestination = startDestination
            ) {
                registerGraph(
                    InternalAntivirusNavigationApiImpl,
                    navController,
                )
            }
        }
    }
}
