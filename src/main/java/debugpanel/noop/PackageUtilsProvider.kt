package debugpanel.noop

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import app.navigation2.NavTypeProvider
import debugpanel.api.DebugPanelNavigationApi

/** The debug panel's navigation in a build without the panel: no destinations, no route to open. */
class PackageUtilsProvider : DebugPanelNavigationApi {
    override fun buildNavGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) = Unit
    override fun rootSerializerByPolymorphicDecorator(): NavTypeProvider? = null
}
