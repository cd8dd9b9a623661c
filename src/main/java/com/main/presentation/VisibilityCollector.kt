package com.main.presentation

import android.view.View

import kotlinx.coroutines.flow.FlowCollector

/**
 * Обрабатывает каждый элемент потока visibilityFlow, переключая видимость корневого View.
 */
internal class VisibilityCollector(private val fragment: MainFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // False uses GONE, not INVISIBLE, so the root also gives up its layout space.
        fragment.binding.root.visibility = if (value) View.VISIBLE else View.GONE
    }
}
