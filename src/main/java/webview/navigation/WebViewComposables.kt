/*
 * Shows the web view screen for a navigation entry or for a route built directly. The back-stack
 * content lambda decodes the entry's arguments into a `WebView` route and hands it to `Screen`.
 * `Screen` then unpacks the route's page and flags into `WebViewScreen`.
 */
package webview.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import webview.compose.WebViewScreen
import webview.navigation.WebViewNavigationApiImpl.WebView
import androidx.compose.animation.AnimatedContentScope

internal object WebViewComposables {

    /**
     * The lambda fits the content parameter that `ComposeNavigatorDestinationBuilder` takes, so
     * `addToGraph` can register it as the destination's content without wrapping it.
     */
    val webViewComposable: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        WebViewComposableContent(scope, entry)
    }

    @Composable
    private fun WebViewComposableContent(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Decodes the route from the entry's arguments using the destination's argument types.
        Screen(entry.toRoute<WebView>())
    }

    /** The web view screen for the route's page and flags, in its own destination or in a feature's. */
    @Composable
    fun Screen(webViewRoute: WebView) {

        // Each space in the page becomes a slash. For example, "help center" turns into
        // "help/center". An empty page stays empty.
        val url = if (webViewRoute.url.isNotEmpty()) webViewRoute.url.replace(" ", "/") else ""

        val title = webViewRoute.title
        val isSupport = webViewRoute.isSupport
        val isFullLink = webViewRoute.isFullLink
        val isPricingLink = webViewRoute.isPricingLink
        val withToken = webViewRoute.withToken
        val forceCheckEvent = webViewRoute.forceCheckEvent
        val showClose = webViewRoute.showClose
        val showLoading = webViewRoute.showLoading
        val accountDomain = webViewRoute.accountDomain

        if (url != null) {
            WebViewScreen(
                url = url,
                title = title,
                openExternally = isSupport,
                openInBrowser = isFullLink,
                reloadOnReturn = isPricingLink,
                reloadOnDismiss = withToken,
                showLoading = showClose,
                safePadding = showLoading,
                fullPage = accountDomain
            )
        }
    }
}
