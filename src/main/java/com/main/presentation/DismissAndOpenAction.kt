/*
 * Resets the dialog first, then records the no-thanks click for analytics.
 */
package com.main.presentation

private class DismissAndOpenAction(
    private val viewModel: MainViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.resetDialog()
        viewModel.trackNoThanksClicked()
    }
}
