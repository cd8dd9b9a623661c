package animations

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith

/** A text's change: the new text fades in as the old one fades out. */
fun <S> AnimatedContentTransitionScope<S>.textContentTransform(): ContentTransform =
    fadeIn(tween(300)) togetherWith fadeOut(tween(300))

/** A block's change: as [textContentTransform], the new block starting [delayMillis] later. */
fun <S> AnimatedContentTransitionScope<S>.contentTransform(delayMillis: Int): ContentTransform =
    fadeIn(tween(300, delayMillis)) togetherWith fadeOut(tween(300))
