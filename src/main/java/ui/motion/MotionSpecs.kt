package ui.motion

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally

/** Centralised motion specs for consistent transitions. */
object MotionSpecs {
    /**
     * Every spec runs on a tween of durMs milliseconds; give an enter and its exit the same value
     * to match them.
     */
    fun enterFadeIn(scope: AnimatedContentTransitionScope<*>, durMs: Int): EnterTransition =
        fadeIn(tween(durMs))

    fun exitFadeOut(scope: AnimatedContentTransitionScope<*>, durMs: Int): ExitTransition =
        fadeOut(tween(durMs))

    fun enterSlideIn(scope: AnimatedContentTransitionScope<*>, durMs: Int): EnterTransition =
        slideInHorizontally(tween(durMs)) { it }

    fun exitSlideOut(scope: AnimatedContentTransitionScope<*>, durMs: Int): ExitTransition =
        slideOutHorizontally(tween(durMs)) { it }
}
