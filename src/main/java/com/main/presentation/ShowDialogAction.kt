/*
 * Resets the view model's sheet state; it shows no dialog itself.
 */
package com.main.presentation

private class ShowDialogAction(
    private val viewModel: MainViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.resetSheet()
    }
}
