/*
 * Adds two destinations to a navigation graph: a premium screen and a web view screen, each keyed
 * by a serializable object route. contentRoute and premiumRoute return those same objects.
 * registerGraph must therefore have run on the graph before either route is navigated to. The web
 * view screen is configured with title and subtitle strings read from resources.
 */
package app.quanetro.navigation

import android.content.Context
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.breach.QuaneTroPremiumScreen
import app.navigation2.NavTypeProvider
import app.res.ResourceIds
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import navigationapi.BreachAlertNavigationApi
import ui.icon.WebViewUi

class QuaneTroNavigationImpl(
    private val webViewUiApi: WebViewUi,
    private val context: Context,
) : BreachAlertNavigationApi {

    /**
     * The explicit serial name fixes the route identity, so renaming or moving this object does
     * not change it.
     */
    @Serializable
    @SerialName("com.ixvevel.breach_alert_impl.navigation.QuaneTroNavigationImpl.Premium")
    internal object Premium

    @Serializable
    @SerialName("com.ixvevel.breach_alert_impl.navigation.QuaneTroNavigationImpl.Content")
    internal object Content

    /**
     * Both strings are resolved once from the injected context when the instance is built, not on
     * each recomposition.
     */
    private val title = context.getString(ResourceIds.webViewTitle)
    private val subtitle = context.getString(ResourceIds.webViewSubtitle)

    override fun registerGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier,
    ) {
        navGraphBuilder.composable<Premium> { QuaneTroPremiumScreen() }

        navGraphBuilder.composable<Content> {
            // All the flags are positional Booleans, so swapping any two compiles but changes the
            // screen's configuration.
            webViewUiApi.WebViewScreen(
                title,
                subtitle,
                false,
                false,
                false,
                true,
                false,
                true,
                true,
                true,
            )
        }
    }

    override fun contentRoute(): NavTypeProvider = NavTypeProvider { Content }
    override fun premiumRoute(): NavTypeProvider = NavTypeProvider { Premium }
}
