package ui.motion

import androidx.compose.animation.d_2
import androidx.compose.animation.e_2
import androidx.compose.animation.g_2
import androidx.compose.animation.i_2
import anim.AnimationSpecs

/** Centralised motion specs for consistent transitions. */
object MotionSpecs {
    /**
     * Every spec runs on AnimationSpecs.tween with durMs milliseconds; give an enter and its exit
     * the same value to match them.
     */
    fun d_2.enterFadeIn(durMs: Int): g_2 =
        e_2.o(AnimationSpecs.tween(durMs))

    fun d_2.exitFadeOut(durMs: Int): i_2 =
        e_2.q(AnimationSpecs.tween(durMs))

    fun d_2.enterSlideIn(durMs: Int): g_2 =
        e_2.C(AnimationSpecs.tween(durMs)) { it }

    fun d_2.exitSlideOut(durMs: Int): i_2 =
        e_2.H(AnimationSpecs.tween(durMs)) { it }
}
