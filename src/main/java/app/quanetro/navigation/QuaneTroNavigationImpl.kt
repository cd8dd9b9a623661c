package app.quanetro.navigation

import android.content.Context
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.navigation2.NavTypeProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import navigationapi.BreachAlertNavigationApi
import quanetro.QuaneTroNavigationApi

class QuaneTroNavigationImpl(
    // not built yet (the web view UI API, ui.icon.WebViewUi): private val webViewUiApi: WebViewUi,
    private val context: Context,
) : BreachAlertNavigationApi, QuaneTroNavigationApi {

    /**
     * The fixed SerialName keeps the route string stable if this object is moved or renamed.
     */
    @Serializable
    @SerialName("com.ixvevel.breach_alert_impl.navigation.QuaneTroNavigationImpl.Premium")
    private object Premium

    @Serializable
    @SerialName("com.ixvevel.breach_alert_impl.navigation.QuaneTroNavigationImpl.Content")
    private object Content

    /**
     * Both strings are resolved once, at construction, from the injected context.
     */
    // not built yet, with the Content destination (ResourceIds has no web view title):
    // private val title = context.getString(ResourceIds.webViewTitle)
    // private val subtitle = context.getString(ResourceIds.webViewSubtitle)

    override fun registerGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier,
    ) {
        // not built yet (app/breach/QuaneTroPremiumScreenKt.kt, ui.icon.WebViewUi):
        // navGraphBuilder.composable<Premium> { QuaneTroPremiumScreen() }

        // navGraphBuilder.composable<Content> {
        //     // The ten booleans are positional, so their order must match the WebViewScreen
        //     // parameter list.
        //     webViewUiApi.WebViewScreen(
        //         title,
        //         subtitle,
        //         false,
        //         false,
        //         false,
        //         true,
        //         false,
        //         true,
        //         true,
        //         true,
        //     )
        // }
    }

    override fun contentRoute(): NavTypeProvider = NavTypeProvider { Content }
    override fun premiumRoute(): NavTypeProvider = NavTypeProvider { Premium }
}
