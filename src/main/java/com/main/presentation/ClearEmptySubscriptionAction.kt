/*
 * Records the upgrade popup close with the empty_subscription source, then resets the dialog.
 */
package com.main.presentation

private class ClearEmptySubscriptionAction(
    private val viewModel: MainViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.trackUpgradePopupClosed("empty_subscription")
        viewModel.resetDialog()
    }
}
