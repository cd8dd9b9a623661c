/*
 * Action with no arguments that asks the view model to reset the sheet.
 */
package com.main.presentation

private class ClearAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() = viewModel.resetSheet()
}
