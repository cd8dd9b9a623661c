/*
 * Suspends while MainViewModel runs its antivirus check and returns nothing.
 */
package com.main.presentation

suspend fun playerLoadCoroutine(viewModel: MainViewModel) {
    viewModel.checkAntivirus()
}
