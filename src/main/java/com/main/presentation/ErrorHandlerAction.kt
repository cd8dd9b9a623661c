/*
 * Error callback that reruns the VPN connect flow, then resets the dialog. It passes
 * onVpnConnectClicked the network monitor, the view models, analytics, the current subscription,
 * the navigation objects, the shield state, the activity-result launcher and the context. The
 * dialog is reset only after the connect call returns.
 */
package com.main.presentation

import android.content.Context
import analytics.AnalyticsApi
import androidx.activity.result.a_2
import androidx.activity.result.e_2
import app.auth.model.NavGraph
import navigation.NavigationApi
import app.navigation4.NavigatorViewModel
import network.NetworkMonitor
import s0.p3_2
import shield.state.ShieldStateProvider
import app.subscription.model.SubscriptionKind
import app.tallevex.SubscriptionsViewModel
import vpn.wrapper.VpnViewModel

internal class ErrorHandlerAction(
    private val network: NetworkMonitor,
    private val viewModel: MainViewModel,
    private val vpn: VpnViewModel,
    private val subscriptions: SubscriptionsViewModel,
    private val analytics: AnalyticsApi,
    private val subscriptionState: p3_2<SubscriptionKind?>,
    private val navigator: NavigatorViewModel,
    private val navigationApi: NavigationApi,
    private val navGraph: NavGraph,
    private val shield: ShieldStateProvider,
    private val launcher: c.h_2<e_2, a_2>,
    private val context: Context,
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        onVpnConnectClicked(
            network, viewModel, vpn, subscriptions, analytics,
            currentSubscription(subscriptionState),
            navigator, navigationApi, navGraph, shield, launcher, context
        )
        viewModel.resetDialog()
    }
}
