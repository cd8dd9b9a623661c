/*
 * Lets the user drag an animatable offset with the pointer, then springs it back to its starting
 * value when the drag ends.
 */
package com.ralvidor.connect

import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import l2.f0_2
import l2.x_2
import graphics.geometry.f_2
import z.a_2

class DragGestureHandler(
    private val scope: CoroutineScope,
    private val animatable: a_2<f_2, *>,
) : PointerInputEventHandler {

    /**
     * Captured once at construction, so every drag returns to this value rather than to where an
     * earlier drag left it.
     */
    private val restValue = animatable.value

    override suspend fun f0_2.invoke() {
        detectDragGestures(
            onDragStart = { },
            onDragEnd = {
                scope.launch {
                    // A damping ratio below 1 lets the spring overshoot slightly before it
                    // settles.
                    animatable.animateTo(restValue, spring(dampingRatio = 0.6f, stiffness = 150f))
                }
            },
            onDrag = { change: x_2, drag ->
                change.consume()
                scope.launch {
                    // Each delta is added to the current value, and snapTo jumps without
                    // animating, so the offset follows the finger exactly.
                    animatable.snapTo(animatable.value + drag)
                }
            },
        )
    }

}
