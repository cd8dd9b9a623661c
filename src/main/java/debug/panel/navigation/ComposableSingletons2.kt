package debug.panel.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import app.domain.DevApiScreen
import app.domain.RootApiComposable
import sylevia.SyleViaScreen
import app.logging.DebugPanelNetworkLoggingScreen
import app.logs.LoggingScreen
import app.debug.cloaking.CloakingScreen
import debugpanel.connecttoip.ConnectToIpScreen
/* not built yet (the panel's other screens):
import bi.AfLinkScreen
*/
import elberex.DebugPanelOpenScreen
import debugpanel.shieldsubscription.DebugPanelShieldSubscriptionScreen
import debugpanel.subscription.DebugPanelSubscriptionScreen
import androidx.navigation.NavBackStackEntry

/**
 * Each property is a lambda built once with the object, so every use of a property gets the same
 * instance; each one only delegates to a private render function below.
 */
internal object ComposableSingletons2 {
    /**
     * Scope and entry are passed through, but no render function reads them, so none of these
     * screens depends on route arguments.
     */
    val remoteConfigsContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderComposable234016563(scope, entry)
    }

    val networkLoggingContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderComposable1937332380(scope, entry)
    }

    val systemLoggingContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderComposableNeg2054747525(scope, entry)
    }

    val ipConnectContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderComposableNeg1751860134(scope, entry)
    }

    val subscriptionConfigsContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderComposableNeg1448972743(scope, entry)
    }

    val shieldSubscriptionConfigsContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderComposableNeg1146085352(scope, entry)
    }

    val elbeRexContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderComposableNeg843197961(scope, entry)
    }

    val rootDevApiContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderComposableNeg540310570(scope, entry)
    }

    val devApiContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderComposableNeg237423179(scope, entry)
    }

    val devAuthContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderComposable65464212(scope, entry)
    }

    val syleViaContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderComposable2096402054(scope, entry)
    }

    val afLinkContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderComposableNeg1895677851(scope, entry)
    }

    @Composable
    private fun renderComposable65464212(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // This is the same screen as renderComposableNeg237423179 with 2 instead of 1; the two
        // entries differ only by this argument, so keep the values distinct.
        DevApiScreen(2)
    }

    @Composable
    private fun renderComposableNeg2054747525(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        LoggingScreen()
    }

    @Composable
    private fun renderComposable1937332380(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        DebugPanelNetworkLoggingScreen()
    }

    @Composable
    private fun renderComposableNeg1751860134(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        ConnectToIpScreen()
    }

    @Composable
    private fun renderComposableNeg1448972743(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        DebugPanelSubscriptionScreen()
    }

    @Composable
    private fun renderComposable234016563(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        CloakingScreen()
    }

    @Composable
    private fun renderComposableNeg1146085352(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        DebugPanelShieldSubscriptionScreen()
    }

    @Composable
    private fun renderComposableNeg843197961(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        DebugPanelOpenScreen()
    }

    @Composable
    private fun renderComposableNeg540310570(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        RootApiComposable()
    }

    @Composable
    private fun renderComposableNeg237423179(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The counterpart of renderComposable65464212, which passes 2.
        DevApiScreen(1)
    }

    @Composable
    private fun renderComposable2096402054(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        SyleViaScreen()
    }

    @Composable
    private fun renderComposableNeg1895677851(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // not built yet: AfLinkScreen()
    }
}
