package com.main.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Обрабатывает события потока refreshStateFlow, открывая страницу подписки.
 */
internal class RefreshStateCollector(private val fragment: MainFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The Unit value carries no data, so each emission opens the page again.
        fragment.openSubscriptionPage()
    }
}
