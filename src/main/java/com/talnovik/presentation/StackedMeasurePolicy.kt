package com.talnovik.presentation

import t2.b_2
import x1.f0_2
import x1.g0_2
import x1.h0_2
import x1.i0_2

internal data object StackedMeasurePolicy : g0_2 {
    override fun d(
        scope: i0_2,
        measurables: List<f0_2>,
        constraints: Long,
    ): h0_2 {
        // Requires at least two measurables, intro first and bar second; fewer throws
        // IndexOutOfBoundsException.
        val intro = measurables[0]
        val bar = measurables[1]

        // Measure both children without minimum size constraints
        val measurementConstraints = b_2.e(constraints, minWidth = 0, minHeight = 0)
        val introPlaceable = intro.M(measurementConstraints)
        val bottomPlaceable = bar.M(measurementConstraints)

        val layoutHeight = b_2.n(constraints)
        // Multiply before dividing so integer truncation stays small: intro 90 and bar 40 give 60
        // + 40 = 100.
        val layoutWidth = introPlaceable.u0() * 2 / 3 + bottomPlaceable.u0()

        return scope.f0(layoutHeight, layoutWidth) {
            // The bottom bar starts two thirds down the intro, overlapping its lower part
            bottomPlaceable.j(
                x = 0,
                y = introPlaceable.u0() * 2 / 3,
            )
            // The intro sits at the top, centered horizontally
            introPlaceable.j(
                x = layoutHeight / 2 - introPlaceable.C0() / 2,
                y = 0,
            )
        }
    }
}
