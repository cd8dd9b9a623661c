/*
 * Lifecycle observer for the main screen. On start it refreshes billing and protocol info. If the
 * ad-showing flag was set, it clears the flag and then either shows the payment-update success
 * dialog or resets the dialog. On resume it refreshes the selected location, and it ignores every
 * other event.
 */
package com.main.presentation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.dialog2.DialogEvent
import app.dialog.DialogState
import app.tallevex.SubscriptionsViewModel
import vpn.wrapper.VpnViewModel

private class LifecycleStartResumeObserver(
    private val subscriptions: SubscriptionsViewModel,
    private val vpn: VpnViewModel,
    private val viewModel: MainViewModel,
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                subscriptions.refreshBilling()
                vpn.updateProtocolInfo()
                // ResumeShareAction and ShareEnableAction set this flag before opening the
                // subscriptions page. Clearing it here lets the check run on one later start only,
                // not on every start after that.
                if (viewModel.isAdShowing()) {
                    viewModel.setAdShowing(false)
                    val email = subscriptions.accountEmail
                    val token = subscriptions.accountToken
                    // Both the account email and the token must be non-empty to count as a
                    // successful update; if either is null or empty, the dialog is just reset.
                    if (!email.isNullOrEmpty() && !token.isNullOrEmpty()) {
                        viewModel.trackUpdatePaymentSucceeded()
                        viewModel.showDialog(
                            DialogState(
                                show = true,
                                dialogType = DialogEvent.SUCCESSFUL_PAYMENT_UPDATE,
                                onReturnAction = DismissCallback(viewModel),
                            )
                        )
                    } else {
                        viewModel.resetDialog()
                    }
                }
            }

            Lifecycle.Event.ON_RESUME -> viewModel.updateSelectedLocation()
            else -> Unit
        }
    }
}
