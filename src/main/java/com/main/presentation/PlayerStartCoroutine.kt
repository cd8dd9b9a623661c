/*
 * Suspends while MainViewModel collects location and returns nothing to the caller.
 */
package com.main.presentation

suspend fun playerStartCoroutine(viewModel: MainViewModel) {
    viewModel.collectLocation()
}
