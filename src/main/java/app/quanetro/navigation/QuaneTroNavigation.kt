/*
 * Registers one composable destination keyed by the serializable Alert route type, which renders
 * QuaneTroNavigationHolder. alertRoute hands out that same Alert object, so navigating with it
 * reaches this destination.
 */
package app.quanetro.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.navigation2.NavTypeProvider
import com.ixvevel.breach_alert_impl.navigation.Alert
import navigationapi.NavigationEntry
import quanetro.QuaneTroNavigationApi

class QuaneTroNavigation : NavigationEntry, QuaneTroNavigationApi {
    override fun registerGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier,
    ) = navGraphBuilder.composable<Alert> { QuaneTroNavigationHolder() }

    /**
     * The provider returns the Alert object itself, matching the type registered in registerGraph.
     */
    override fun alertRoute(): NavTypeProvider = NavTypeProvider { Alert }
}
