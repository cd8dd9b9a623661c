package com.main.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Обрабатывает каждый элемент потока reloadFlow, показывая диалог оценки приложения.
 */
internal class ReloadCollector(private val fragment: MainFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The Unit value carries no data, so each emission shows the dialog again.
        fragment.showRateUsDialog()
    }
}
