package com.main.presentation

import kotlinx.coroutines.flow.FlowCollector

import connection.ConnectionSettings

/**
 * Обрабатывает каждый элемент потока statusFlow, обновляя binding фрагмента статусом соединения.
 */
internal class StatusCollector(private val fragment: MainFragment) : FlowCollector<ConnectionSettings?> {
    override suspend fun emit(value: ConnectionSettings?) {
        applyStatus(value)
    }

    /**
     * Применяет код статуса из настроек к binding фрагмента; без настроек передаётся 0.
     *
     * @param settings Параметры подключения с текущим статусом или null.
     */
    private suspend fun applyStatus(settings: ConnectionSettings?) {
        // Null settings and a statusCode() of 0 both pass 0, so the binding cannot tell them
        // apart.
        fragment.binding.updateStatus(settings?.statusCode() ?: 0)
    }
}
