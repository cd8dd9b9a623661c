/*
 * Records the reconnect cancel, then resets the dialog.
 */
package com.main.presentation

private class ResetAction(
    private val viewModel: MainViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.trackReconnectCanceled()
        viewModel.resetDialog()
    }
}
