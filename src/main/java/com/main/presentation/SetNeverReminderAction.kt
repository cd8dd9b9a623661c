/*
 * Removes the NPS prompt with the NEVER state and leaves the dialog unchanged.
 */
package com.main.presentation

import app.nps.NpsState

private class SetNeverReminderAction(
    private val viewModel: MainViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.removeNps(NpsState.NEVER)
    }
}
