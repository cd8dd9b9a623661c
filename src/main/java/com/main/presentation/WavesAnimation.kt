/*
 * Draws an icon on a white circle, ringed by four colored circles that keep growing and fading
 * outward in staggered pulses. Each circle has its own Animatable that runs from 0 to 1 forever,
 * and its current value is mapped to scale and alpha in a graphics layer.
 */
package com.main.presentation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import theme.AppTheme

@Composable
fun WavesAnimation(
    modifier: Modifier,
    color: Color,
    theme: AppTheme
) {
    val play by remember { mutableStateOf(false) }
    val intent = remember { MutableInteractionSource() }

    val waveAnimationFinished = remember {
        listOf(
            Animatable(0f),
            Animatable(0f),
            Animatable(0f),
            Animatable(0f)
        )
    }

    // The animation is infinite, so animateTo below never completes normally, and each wave jumps
    // back to 0 every 2000 ms.
    val scaleAnimation = infiniteRepeatable<Float>(
        animation = tween(durationMillis = 2000),
        repeatMode = RepeatMode.Restart
    )
    waveAnimationFinished.forEachIndexed { index, animation ->
        LaunchedEffect(play) {
            // Each wave starts half a second after the previous one
            delay(index * 500L)
            animation.animateTo(1f, animationSpec = scaleAnimation)
        }
    }


    // Reading each value during composition makes this composable recompose on every animation
    // frame, so the graphicsLayer blocks below get fresh values.
    val finished: List<Float> = waveAnimationFinished.map { it.value }

    Box(
        modifier = modifier
    ) {
        finished.forEach { value ->

            Box(
                modifier = Modifier
                    .size(70.dp)
                    .align(Alignment.Center)
                    .graphicsLayer {
                        applyWaveGraphics(value, this)
                    }
            ){
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            color = color,
                            shape = CircleShape
                        )
                )
            }
        }

        // This Box is declared after the waves, so it is drawn on top of them.
        Box(
            modifier = Modifier
                .background(
                    Color.White,
                    shape = CircleShape
                )
        ) {
            Image(
                imageVector = ImageVector.vectorResource(id = theme.wavesButtonIcon()),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.Center)
                    .clickable(interactionSource = intent, indication = null) {
                    }
            )
        }
    }
}

private fun applyWaveGraphics(
    value: Float,
    scope: GraphicsLayerScope
) {
    // With a value of 0.5 the scale is 3 and the alpha is 0.5. At 1 the circle spans 350 dp and is
    // fully transparent, just before the restart brings it back to full size and opacity.
    val scale = 1f + value * 4
    with(scope) {
        scaleX = scale
        scaleY = scale
        alpha = 1f - value
    }
}
