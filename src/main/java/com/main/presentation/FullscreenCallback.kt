/*
 * Ad listener that shows errors through the view model and tracks fullscreen requests. On success,
 * it passes the fullscreen launch to the host.
 */
package com.main.presentation

import android.content.Context
import androidx.activity.result.a_2
import androidx.activity.result.e_2
import c.h_2
import ads.AdListener
import screen.ScreenHost

private class FullscreenCallback(
    private val viewModel: MainViewModel,
    private val host: ScreenHost,
    private val context: Context,
    private val launcher: h_2<e_2, a_2>
) : AdListener {
    override fun onError(error: String) {
        viewModel.showError(error)
    }

    override fun onSuccess() {
        // Clears the fullscreen state before the host launch, which receives this view model,
        // context and launcher.
        viewModel.clearFullscreenState()
        host.launchFullscreen(viewModel, context, launcher)
    }

    override fun onFullscreenRequested() {
        viewModel.trackEvent("Fullscreen")
    }
}
