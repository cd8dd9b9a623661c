/*
 * Builds a Modifier by passing the base Modifier through a0_2.h and then t_2.m.
 * DimenTokens.tokenDp fills the start, second and end values, and the fourth value is 0.
 */
package com.main.presentation

import androidx.compose.foundation.layout.a0_2
import androidx.compose.foundation.layout.t_2
import androidx.compose.ui.Modifier
import animations.DimenTokens

private object PaddingModifierProvider : () -> Modifier {
    override fun invoke(): Modifier {
        val start = DimenTokens.tokenDp
        val end = DimenTokens.tokenDp
        return t_2.m(a0_2.h(Modifier, 0.0f, 1, null), start, DimenTokens.tokenDp, end, 0.0f, 8, null)
    }
}
