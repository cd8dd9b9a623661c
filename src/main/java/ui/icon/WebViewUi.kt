package ui.icon

import androidx.compose.runtime.Composable

/**
 * The web view screen drawn in place, in a feature's own graph: the same page and flags as the
 * web view route (webview.api.SupportDialogArgs.webViewRoute) takes.
 */
interface WebViewUi {
    @Composable
    fun WebViewScreen(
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
    )
}
