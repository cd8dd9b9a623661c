package com.main.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Обрабатывает события сброса потока resetFlow, открывая страницу в магазине приложений.
 */
internal class ResetCollector(private val fragment: MainFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The Unit value carries no data, so each emission opens the page again.
        fragment.openAppStorePage()
    }
}
