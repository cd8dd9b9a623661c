/*
 * Passes each pager page index emitted by the locations screen's flow to the view model's
 * refreshTab.
 */
package app.autoconnect.settings

import autoconnect.AutoConnectViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class PagerPageCollector(
    private val viewModel: AutoConnectViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.refreshTab(value)
    }
}
