/*
 * Reacts to fullscreen ad callbacks by logging each one through MainViewModel; when the ad closes,
 * it hands every stored dependency to onConnectClick to begin connecting. The class keeps no
 * mutable state of its own.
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
 * Keeps the two State references themselves, so values derived from them reflect the moment of
 * closing, not of construction.
 */
internal class PlayerCallbacksSecondary(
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
        // Runs after trackAdWatchClosed, so the close is recorded before the connect step begins.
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
        // On failure the error text is logged, and no connection attempt follows from this
        // callback.
        viewModel.trackAdWatchFailed(error)
    }
}
