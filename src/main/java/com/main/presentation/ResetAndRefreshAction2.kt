/*
 * Action that resets the dialog and then refreshes the data.
 */
package com.main.presentation

private class ResetAndRefreshAction2(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetDialog()
        viewModel.refreshData()
    }
}
