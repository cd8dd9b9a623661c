/*
 * Resets the dialog; the start observer uses it as the successful payment update dialog's return
 * action.
 */
package com.main.presentation

private class DismissCallback(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.resetDialog()
    }
}
