/*
 * Handles fullscreen ad events by recording each one through MainViewModel and, once the ad
 * closes, starting the connect flow through onConnectClick. Each callback is a separate entry
 * point, and they share nothing but the constructor's dependencies, which are held only to be
 * forwarded.
 */
package com.main.presentation

import app.task.LocalAccountSource
import ads.AdCallback
import analytics.AnalyticsApi
import android.content.Context
import androidx.compose.runtime.State
import cancellation.CancelFlowRouteProvider
import app.navigation2.FeatureNavigatorViewModel
import app.network.NetworkUtils
import app.paywall.PaywallViewModel
import router.ScreenRouter
import support.SupportDialogArgs
import app.vpn.di.VpnViewModel

/**
 * Holds subscription and freemium as State objects rather than read values, so the connect step
 * gets them as they stand when the ad closes.
 */
internal class PlayerCallbacksPrimary(
    private val viewModel: MainViewModel,
    private val networkUtils: NetworkUtils,
    private val vpnViewModel: VpnViewModel,
    private val paywallViewModel: PaywallViewModel,
    private val analyticsApi: AnalyticsApi,
    private val navigatorViewModel: FeatureNavigatorViewModel,
    private val supportDialogArgs: SupportDialogArgs,
    private val localAccountSource: LocalAccountSource,
    private val cancelFlowRouteProvider: CancelFlowRouteProvider,
    private val screenRouter: ScreenRouter,
    private val context: Context,
    private val subscriptionState: State<*>,
    private val freemiumState: State<*>
) : AdCallback {

    override fun onAdShown() {
        viewModel.trackAdShown("Fullscreen")
    }

    override fun onAdClosed() {
        viewModel.trackAdWatchClosed()
        // Passes the State holders to getSubscriptionState and isFreemiumUser at call time, and
        // passes context by name.
        onConnectClick(
            networkUtils,
            viewModel,
            vpnViewModel,
            paywallViewModel,
            analyticsApi,
            getSubscriptionState(subscriptionState),
            navigatorViewModel,
            supportDialogArgs,
            localAccountSource,
            cancelFlowRouteProvider,
            screenRouter,
            isFreemiumUser(freemiumState),
            context = context
        )
    }

    override fun onAdFailed(error: String) {
        // A failed ad only records its error here and does not start onConnectClick.
        viewModel.trackAdWatchFailed(error)
    }
}
