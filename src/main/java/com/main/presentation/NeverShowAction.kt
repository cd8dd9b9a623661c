/*
 * Action that sets the NPS restriction to NEVER through the view model.
 */
package com.main.presentation

import feedback.NpsRestriction

private class NeverShowAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.setNpsRestriction(NpsRestriction.NEVER)
    }
}
