package webview.api

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import app.navigation2.FeatureApi
import app.navigation2.NavTypeProvider

/**
 * A feature's navigation API: addToGraph adds its destinations to a graph (hosts call it through
 * [FeatureApi.addGraph]); the other members give its routes.
 */
interface SupportDialogArgs : FeatureApi {
    fun addToGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier)

    override fun addGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) =
        addToGraph(navGraphBuilder, navController, modifier)

    fun webViewRoute(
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
    ): NavTypeProvider

    /**
     * A page that the help screen opens: a path on the account's site, or with [isSupport] and
     * [isFullLink] a whole link (the FAQ); the page shows its close button and its loading.
     */
    fun contactRoute(url: String, title: String, isSupport: Boolean = false, isFullLink: Boolean = false) =
        webViewRoute(url, title, isSupport, isFullLink, false, false, false, true, true, false)

    /**
     * A request to support about [title], with [message] written: the e-mail to support with them
     * as its subject and text, as the app's feedback e-mail reaches support. [isLoggedIn] and
     * [showBackButton] were the support form's, which the tree does not hold; the mail app has
     * its own back.
     */
    fun destination(title: String, message: String, isLoggedIn: Boolean, showBackButton: Boolean): NavTypeProvider

    /**
     * The request to support about [title] with [supportDescription] (the pro/basic paywall's name)
     * or [subTitle] (the antivirus screens'), as [destination] makes it.
     */
    fun copy(
        title: String, supportDescription: String = "", isAccountSupport: Boolean = false, includeUserInfo: Boolean = false,
        subTitle: String = supportDescription, showSubscriptionIdButton: Boolean = includeUserInfo, commentEditTextShow: Boolean = false,
    ) = destination(title, subTitle, isLoggedIn = showSubscriptionIdButton, showBackButton = true)

    /** The antivirus thank-you screen's request, as [destination] makes it. */
    fun createDestination(title: String, message: String, hasUser: Boolean, sendLogs: Boolean) =
        destination(title, message, isLoggedIn = hasUser, showBackButton = true)

    /** The AI chat paywall's request for a signed-in user, as [destination] makes it. */
    fun create(title: String, description: String, showFaq: Boolean, showClose: Boolean) =
        destination(title, description, isLoggedIn = true, showBackButton = showClose)

    /** The breach alert paywall's request for a signed-in user, as [destination] makes it. */
    fun supportScreen(title: String, message: String, showPrimaryButton: Boolean, showSecondaryButton: Boolean) =
        destination(title, message, isLoggedIn = true, showBackButton = true)

    /** My Account's requests, as [destination] makes it. */
    fun withMessage(title: String, message: String, closeOnSuccess: Boolean = false, showStartOverManual: Boolean = false, showSetupInstallManual: Boolean = false) =
        destination(title, message, isLoggedIn = showStartOverManual, showBackButton = true)
}
