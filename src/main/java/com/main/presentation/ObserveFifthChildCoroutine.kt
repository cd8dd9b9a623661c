/*
 * Collects the account view model's visibility flow and hands every emission to
 * ObserveFifthChildCollector.
 */
package com.main.presentation

private class ObserveFifthChildCoroutine(private val fragment: MainFragment) {
    suspend fun observe() {
        val collector = ObserveFifthChildCollector(fragment)
        fragment.accountViewModel.visibilityFlow.collect(collector)
    }

}
