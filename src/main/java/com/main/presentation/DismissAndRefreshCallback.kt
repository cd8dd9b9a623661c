/*
 * Resets the dialog and then the pending state, with the same body as DismissAndRefreshAction.
 */
package com.main.presentation

private class DismissAndRefreshCallback(
    private val viewModel: MainViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.resetDialog()
        viewModel.clearPendingState()
    }
}
