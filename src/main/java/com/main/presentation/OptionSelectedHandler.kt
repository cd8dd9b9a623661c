/*
 * Records an issue click, using the option's string form as the label.
 */
package com.main.presentation

private class OptionSelectedHandler(
    private val viewModel: MainViewModel,
) : (Any) -> Unit {

    override fun invoke(option: Any) {
        viewModel.trackIssueClicked("${option}")
    }
}
