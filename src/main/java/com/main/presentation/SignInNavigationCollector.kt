package com.main.presentation

import com.constant.NavigationType

import kotlinx.coroutines.flow.FlowCollector

/**
 * Обрабатывает каждый элемент потока signInFlow, выполняя навигацию к экрану входа.
 */
internal class SignInNavigationCollector(private val fragment: MainFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // NavigationType.MAIN goes into the last path segment through its toString() value.
        fragment.openWebView("android-app://authorization/singin/${NavigationType.MAIN}")
    }
}
