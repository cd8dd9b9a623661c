package com.main.presentation

import b0.m0_2
import b0.z0_2
import b1.g_2
import presentation.compose.Dimensions

/**
 * Three arguments share sizeDp16, so changing that size means editing each one.
 */
private object DefaultModifierFactory : () -> g_2 {
    // The masks leave the fill fraction and the bottom padding at their defaults.
    override fun invoke() = m0_2.m(
        z0_2.n(g_2.w, 0f, 1, null),
        Dimensions.sizeDp16,
        Dimensions.sizeDp16,
        Dimensions.sizeDp16,
        0f,
        8,
        null
    )
}
