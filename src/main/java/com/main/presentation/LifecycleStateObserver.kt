/*
 * Lifecycle observer that acts on two events. On start, it dismisses the paywall and refreshes the
 * host. On resume, it asks the view model for the next screen. All other events are ignored.
 */
package com.main.presentation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import presentation.SubscriptionsViewModel
import screen.ScreenHost

private class LifecycleStateObserver(
    private val subscriptions: SubscriptionsViewModel,
    private val host: ScreenHost,
    private val viewModel: MainViewModel
) : LifecycleEventObserver {
    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                // The paywall is dismissed before the host refresh on every start.
                subscriptions.dismissPaywall()
                host.refreshHost()
            }

            Lifecycle.Event.ON_RESUME -> viewModel.showNextScreen()
            else -> Unit
        }
    }
}
