package app.autoconnect.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.autoconnect.settings.AutoConnectSettingsScreen
import app.navigation2.NavTypeProvider
import kotlinx.serialization.Serializable

class AutoConnectNavigationApiImpl : AutoConnectNavigationApi {
    override fun registerGraph(navGraphBuilder: NavGraphBuilder, navController: NavController, modifier: Modifier) {
        navGraphBuilder.composable<AutoConnectSettings> {
            AutoConnectSettingsScreen()
        }
        // Destinations reachable only from within the auto-connect feature
        InternalAutoConnectNavigationApi.registerGraph(navGraphBuilder, navController, modifier)
    }

    /**
     * Callers get this route through the provider (AutoConnectSettings is internal, as navigation's
     * serializer lookup needs).
     */
    override fun routeProvider(): NavTypeProvider =
        NavTypeProvider { AutoConnectSettings }

    @Serializable
    internal object AutoConnectSettings
}
