package com.main.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Обрабатывает каждый элемент потока actionFlow, показывая диалог обратной связи.
 */
internal class ActionCollector(private val fragment: MainFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The Unit value carries no data, so each emission shows the dialog again.
        fragment.showFeedbackDialog()
    }
}
