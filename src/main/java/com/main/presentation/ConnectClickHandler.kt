/*
 * Handles a connect click as a function with no arguments. It first records the click, then passes
 * q_2.a(lifecycleOwner) and a ToggleAdBlockCoroutine block to i_2.d, and passes an
 * ErrorHandlerAction to B on that result. Apart from viewModel, which is also called directly, the
 * constructor fields are held only to be handed on to those two objects.
 */
package com.main.presentation

import analytics.AnalyticsApi
import android.content.Context
import androidx.activity.result.a_2
import androidx.activity.result.e_2
import androidx.lifecycle.k_2
import androidx.lifecycle.q_2
import app.auth.model.NavGraph
import c.h_2
import gx.i_2
import app.navigation4.NavigatorViewModel
import navigation.NavigationApi
import network.NetworkMonitor
import s0.p3_2
import shield.state.ShieldStateProvider
import app.subscription.model.SubscriptionKind
import vpn.wrapper.VpnViewModel
import app.tallevex.SubscriptionsViewModel

class ConnectClickHandler(
    private val viewModel: MainViewModel,
    private val lifecycleOwner: k_2,
    private val isAdBlockEnabled: Boolean,
    private val vpnViewModel: VpnViewModel,
    private val networkMonitor: NetworkMonitor,
    private val subscriptionsViewModel: SubscriptionsViewModel,
    private val analyticsApi: AnalyticsApi,
    private val navigatorViewModel: NavigatorViewModel,
    private val navigationApi: NavigationApi,
    private val navGraph: NavGraph,
    private val shieldStateProvider: ShieldStateProvider,
    private val permissionLauncher: h_2<e_2, a_2>,
    private val context: Context,
    private val subscriptionState: p3_2<SubscriptionKind?>
) : Function0<Unit> {
    override fun invoke() {
        // The click is tracked before any other work starts, so it is recorded even if a later
        // step throws.
        viewModel.trackTurnOnVpnClicked()

        // ToggleAdBlockCoroutine gets only viewModel, the ad-block flag and vpnViewModel. Every
        // other dependency, including networkMonitor and subscriptionState, goes to
        // ErrorHandlerAction instead.
        i_2.d(
            q_2.a(lifecycleOwner),
            block = ToggleAdBlockCoroutine(
                viewModel = viewModel,
                isAdBlockEnabled = isAdBlockEnabled,
                vpnViewModel = vpnViewModel,
            ),
        ).B(
            ErrorHandlerAction(
                networkMonitor,
                viewModel = viewModel,
                vpn = vpnViewModel,
                subscriptions = subscriptionsViewModel,
                analytics = analyticsApi,
                navigator = navigatorViewModel,
                navigationApi = navigationApi,
                navGraph = navGraph,
                shield = shieldStateProvider,
                launcher = permissionLauncher,
                context = context,
                subscriptionState = subscriptionState
            )
        )
    }
}
