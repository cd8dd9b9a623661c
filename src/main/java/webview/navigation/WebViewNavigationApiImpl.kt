/*
 * Builds the navigation routes for a web view page and a support request, and registers a
 * destination for each on a nav graph. The serializable `WebView` class is the route.
 * `webViewRoute` and `WebViewScreen` both build it through `createWebViewRoute`: the first wraps
 * it in a `NavTypeProvider` for navigation, and the second renders it at once without touching the
 * back stack. `addToGraph` must run while the graph is being built. Its destinations then decode
 * each entry back into `WebView` or `SupportRequest`.
 */
package webview.navigation

import app.navigation2.NavTypeProvider
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.ComposeNavigatorDestinationBuilder
import androidx.compose.ui.Modifier
import webview.api.SupportDialogArgs
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import app.settings2.sendSupportEmail
import ui.icon.WebViewUi

class WebViewNavigationApiImpl : SupportDialogArgs, WebViewUi {

    /**
     * The fixed serial name is what type-safe Navigation uses to derive this destination's route
     * string. So the route does not depend on where the class is declared.
     */
    @Serializable
    @SerialName("com.braratra.presentation.navigation.WebViewNavigationApiImpl.WebView")
    data class WebView(
        val url: String,
        val title: String,
        val isSupport: Boolean,
        val isFullLink: Boolean,
        val isPricingLink: Boolean,
        val withToken: Boolean,
        val forceCheckEvent: Boolean,
        val showClose: Boolean,
        val showLoading: Boolean,
        val accountDomain: Boolean
    )

    /** A request to support about [title] with [message]. */
    @Serializable
    data class SupportRequest(val title: String, val message: String)

    /**
     * Returns a provider whose lambda yields a `SupportRequest` with only the title and message.
     * The destination that `addToGraph` registers for `SupportRequest` handles it.
     */
    override fun destination(title: String, message: String, isLoggedIn: Boolean, showBackButton: Boolean) =
        NavTypeProvider { SupportRequest(title, message) }

    override fun webViewRoute(
        url: String,
        title: String,
        isSupport: Boolean,
        isFullLink: Boolean,
        isPricingLink: Boolean,
        withToken: Boolean,
        forceCheckEvent: Boolean,
        showClose: Boolean,
        showLoading: Boolean,
        accountDomain: Boolean,
    ): NavTypeProvider {
        // The route is built inside the lambda handed to `NavTypeProvider`. It is built from the
        // parameters captured here, not from any state of this object.
        return NavTypeProvider {
            createWebViewRoute(
                url = url,
                title = title,
                isSupport = isSupport,
                isFullLink = isFullLink,
                isPricingLink = isPricingLink,
                withToken = withToken,
                forceCheckEvent = forceCheckEvent,
                showClose = showClose,
                showLoading = showLoading,
                accountDomain = accountDomain
            )
        }
    }

    /**
     * Renders the same `Screen` the nav destination uses, from a freshly built route. The caller
     * can embed the page in its own destination instead of navigating to one.
     */
    @Composable
    override fun WebViewScreen(
        url: String,
        title: String,
        isSupport: Boolean,
        isFullLink: Boolean,
        isPricingLink: Boolean,
        withToken: Boolean,
        forceCheckEvent: Boolean,
        showClose: Boolean,
        showLoading: Boolean,
        accountDomain: Boolean,
    ) = WebViewComposables.Screen(
        createWebViewRoute(url, title, isSupport, isFullLink, isPricingLink, withToken, forceCheckEvent, showClose, showLoading, accountDomain)
    )

    /**
     * This is the one place where the ten arguments map to route fields. Changing a field here
     * changes both the navigated route and the directly rendered screen.
     */
    private fun createWebViewRoute(
        url: String,
        title: String,
        isSupport: Boolean,
        isFullLink: Boolean,
        isPricingLink: Boolean,
        withToken: Boolean,
        forceCheckEvent: Boolean,
        showClose: Boolean,
        showLoading: Boolean,
        accountDomain: Boolean,
    ): WebView {
        return WebView(
            url = url,
            title = title,
            isSupport = isSupport,
            isFullLink = isFullLink,
            isPricingLink = isPricingLink,
            withToken = withToken,
            forceCheckEvent = forceCheckEvent,
            showClose = showClose,
            showLoading = showLoading,
            accountDomain = accountDomain
        )
    }

    override fun addToGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier
    ) {
        // The list is empty, so the loop below adds no deep links.
        val deepLinks: List<NavDeepLink> = emptyList()

        // Destination with an empty type map, no deep links and default transitions.
        val destinationBuilder = ComposeNavigatorDestinationBuilder(
            navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java),
            WebView::class,
            emptyMap(),
            WebViewComposables.webViewComposable
        )
        for (deepLink in deepLinks) {
            destinationBuilder.deepLink(deepLink)
        }
        destinationBuilder.enterTransition = null
        destinationBuilder.exitTransition = null
        destinationBuilder.popEnterTransition = null
        destinationBuilder.popExitTransition = null
        destinationBuilder.sizeTransform = null

        // Every `WebView` field is a `String` or `Boolean`, which Navigation handles without
        // entries in the type map. The registered content decodes the back-stack entry into
        // `WebView` and shows `Screen`.
        navGraphBuilder.destination(destinationBuilder)

        // A request to support hands its e-mail to the mail app and leaves the back stack.
        navGraphBuilder.composable<SupportRequest> { entry ->
            val request = entry.toRoute<SupportRequest>()
            // The context must be read during composition, because a composition local cannot be
            // read inside the effect's coroutine.
            val context = LocalContext.current
            // Keying on the request runs the block once per request, not on every recomposition.
            // It runs again only if the decoded request changes.
            LaunchedEffect(request) {
                sendSupportEmail(context, request.title, request.message)
                // `popBackStack` removes the top entry, which is this one while it is on top. This
                // entry draws nothing, so it should not stay on screen after the e-mail is handed
                // off.
                navController.popBackStack()
            }
        }
    }
}
