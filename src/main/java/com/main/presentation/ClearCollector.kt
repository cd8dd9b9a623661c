package com.main.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Обрабатывает события потока clearFlow, открывая веб-вью или выполняя вход.
 */
internal class ClearCollector(private val fragment: MainFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The Unit value carries no data, so each emission triggers the call again.
        fragment.openWebViewOrSignIn()
    }
}
