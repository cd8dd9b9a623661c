/*
 * Holds the debug panel's destination content: each public lambda has the (AnimatedContentScope,
 * NavBackStackEntry) shape that a navigation composable destination's content takes, so a graph
 * can register it as is, and calls one private render function. The render functions pass fixed or
 * no arguments to their screens. devApiContent and devAuthContent reach the same DevApiScreen,
 * told apart by the integer their render functions pass.
 */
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
internal object DebugPanelScreenContents {
    /**
     * Scope and entry are passed through, but no render function reads them, so none of these
     * screens depends on route arguments.
     */
    val remoteConfigsContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderRemoteConfigs(scope, entry)
    }

    /**
     * Network logging and system logging open different screens: DebugPanelNetworkLoggingScreen
     * here and LoggingScreen in systemLoggingContent.
     */
    val networkLoggingContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderNetworkLogging(scope, entry)
    }

    /**
     * LoggingScreen comes from app.logs, a different package from the network-logging screen's.
     */
    val systemLoggingContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderSystemLogging(scope, entry)
    }

    /**
     * ConnectToIpScreen is reached only through ipConnectContent in this object.
     */
    val ipConnectContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderIpConnect(scope, entry)
    }

    /**
     * Plain and shield subscription configs open two separate screens:
     * DebugPanelSubscriptionScreen here and DebugPanelShieldSubscriptionScreen in the next lambda.
     */
    val subscriptionConfigsContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderSubscriptionConfigs(scope, entry)
    }

    val shieldSubscriptionConfigsContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderShieldSubscriptionConfigs(scope, entry)
    }

    /**
     * The names differ: elbeRexContent opens DebugPanelOpenScreen from the elberex package.
     */
    val elbeRexContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderElbeRex(scope, entry)
    }

    /**
     * RootApiComposable is a separate screen from DevApiScreen and takes no argument.
     */
    val rootDevApiContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderRootDevApi(scope, entry)
    }

    val devApiContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderDevApi(scope, entry)
    }

    val devAuthContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderDevAuth(scope, entry)
    }

    val syleViaContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderSyleVia(scope, entry)
    }

    val afLinkContent: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { scope, entry ->
        renderAfLink(scope, entry)
    }

    /**
     * Private, so screens are reached only through the public lambdas above.
     */
    @Composable
    private fun renderDevAuth(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // This is the same screen as renderDevApi with 2 instead of 1; the two
        // entries differ only by this argument, so keep the values distinct.
        DevApiScreen(2)
    }

    @Composable
    private fun renderSystemLogging(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        LoggingScreen()
    }

    @Composable
    private fun renderNetworkLogging(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        DebugPanelNetworkLoggingScreen()
    }

    @Composable
    private fun renderIpConnect(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        ConnectToIpScreen()
    }

    @Composable
    private fun renderSubscriptionConfigs(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        DebugPanelSubscriptionScreen()
    }

    /**
     * Reached from remoteConfigsContent, so the remote-configs entry shows CloakingScreen.
     */
    @Composable
    private fun renderRemoteConfigs(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        CloakingScreen()
    }

    @Composable
    private fun renderShieldSubscriptionConfigs(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Paired with renderSubscriptionConfigs; the two take the same parameters and differ only
        // in the screen they call.
        DebugPanelShieldSubscriptionScreen()
    }

    @Composable
    private fun renderElbeRex(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        DebugPanelOpenScreen()
    }

    @Composable
    private fun renderRootDevApi(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        RootApiComposable()
    }

    /**
     * Kept in step with renderDevAuth's value: swapping 1 and 2 swaps what the two debug entries
     * show.
     */
    @Composable
    private fun renderDevApi(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The counterpart of renderDevAuth, which passes 2.
        DevApiScreen(1)
    }

    /**
     * SyleViaScreen comes from the sylevia package; syleViaContent is its only caller in this
     * object.
     */
    @Composable
    private fun renderSyleVia(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        SyleViaScreen()
    }

    @Composable
    private fun renderAfLink(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // not built yet: AfLinkScreen()
    }
}
