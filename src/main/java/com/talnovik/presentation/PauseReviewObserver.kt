/*
 * Listens to lifecycle events for a view model and, on ON_PAUSE only, marks the intro completed
 * when a review was requested.
 */
package com.talnovik.presentation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class PauseReviewObserver(
    private val viewModel: IntroViewModelCompose,
) : LifecycleEventObserver {
    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event,
    ) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                // Without a requested review, pausing leaves the intro's completion untouched.
                if (!viewModel.isReviewRequested()) return
                viewModel.markIntroCompleted()
            }
            else -> Unit
        }
    }
}
