/*
 * Resets the dialog, refreshes the data, then sets the NPS restriction to TODAY.
 */
package com.main.presentation

import feedback.NpsRestriction

private class ResetRefreshTodayAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetDialog()
        viewModel.refreshData()
        viewModel.setNpsRestriction(NpsRestriction.TODAY)
    }
}
