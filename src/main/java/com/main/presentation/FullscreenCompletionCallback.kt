/*
 * Ad listener that shows errors and tracks fullscreen requests. On success, it clears the
 * fullscreen state and moves to the next screen only if the host reports it is ready.
 */
package com.main.presentation

import screen.ScreenHost
import ads.AdListener

private class FullscreenCompletionCallback(
    private val viewModel: MainViewModel,
    private val host: ScreenHost
) : AdListener {
    override fun onError(error: String) {
        viewModel.showError(error)
    }

    override fun onSuccess() {
        viewModel.clearFullscreenState()
        if (host.isReadyForNext()) {
            viewModel.showNextScreen()
        }
    }

    override fun onFullscreenRequested() {
        viewModel.trackEvent("Fullscreen")
    }
}
