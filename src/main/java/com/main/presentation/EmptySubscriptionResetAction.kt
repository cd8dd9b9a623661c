/*
 * Action that clears the empty_subscription event flag, then resets the dialog.
 */
package com.main.presentation

private class EmptySubscriptionResetAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearEventFlag("empty_subscription")
        viewModel.resetDialog()
    }
}
