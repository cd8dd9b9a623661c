/*
 * Parameterless dismiss callback that clears the current dialog through the view model.
 */
package com.main.presentation

private class DismissAction(
    private val viewModel: MainViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.resetDialog()
    }
}
