/*
 * Closes the sheet and shows the NPS response banner, then records the submitted option and
 * message.
 */
package com.main.presentation

private class ResponseHandler(
    private val viewModel: MainViewModel,
) : (Any) -> Unit {

    override fun invoke(response: Any) {
        viewModel.resetSheet()
        viewModel.showNpsResponseBanner()

        try {
            // A response that is not a Pair throws here and is only printed, so tracking is
            // skipped while the sheet and banner changes stay in place.
            val (option, message) = response as Pair<*, *>
            viewModel.trackIssueSubmitted("${option ?: "null"}", "${message ?: "null"}")
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }
}
