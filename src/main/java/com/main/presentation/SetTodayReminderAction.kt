/*
 * Resets the dialog and the pending state, then removes the NPS prompt with the TODAY state.
 */
package com.main.presentation

import app.nps.NpsState

private class SetTodayReminderAction(
    private val viewModel: MainViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.resetDialog()
        viewModel.clearPendingState()
        viewModel.removeNps(NpsState.TODAY)
    }
}
