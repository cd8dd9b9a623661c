package com.main.presentation

import app.location4.Location

import kotlinx.coroutines.flow.FlowCollector

/**
 * Обрабатывает каждый элемент потока itemFlow, обновляя binding фрагмента локацией.
 */
internal class ItemCollector(private val fragment: MainFragment) : FlowCollector<Location?> {
    override suspend fun emit(value: Location?) {
        saveItem(value)
    }

    /**
     * Обновляет binding фрагмента локацией, если она не null.
     *
     * @param item Текущая выбранная локация или null.
     */
    private suspend fun saveItem(item: Location?) {
        // A null location does not clear the view, so the last shown location stays on screen.
        if (item != null) {
            fragment.binding.updateLocation(item)
        }
    }
}
