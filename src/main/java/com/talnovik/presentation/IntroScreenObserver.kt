/*
 * Watches a lifecycle and, on each ON_PAUSE event, asks the view model whether a review was
 * launched, marking the intro completed only in that case; every other event is ignored, and later
 * pauses can repeat the call.
 */
package com.talnovik.presentation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class IntroScreenObserver(
    private val viewModel: IntroViewModelCompose,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                checkAndMarkCompleted()
            }

            else -> {
            }
        }
    }

    private fun checkAndMarkCompleted() {
        if (viewModel.isReviewLaunched()) {
            viewModel.markIntroCompleted()
        }
    }
}
