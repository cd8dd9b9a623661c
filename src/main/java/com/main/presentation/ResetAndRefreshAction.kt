/*
 * Action that resets the dialog, then refreshes the data.
 */
package com.main.presentation

private class ResetAndRefreshAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetDialog()
        viewModel.refreshData()
    }
}
