/*
 * Measures the first two measurables with zeroed minimums, puts the second two thirds down the
 * first and offsets the first horizontally by half of width minus half its o1().
 */
package com.talnovik.presentation

import p2.b_2
import t1.d0_2
import t1.e0_2
import t1.f0_2
import t1.g0_2

internal object StackedLayoutPolicy : e0_2 {
    override fun a(
        measureScope: g0_2,
        measurables: List<d0_2>,
        constraints: b_2,
    ): f0_2 = measureScope.run {
        // Fewer than two measurables throws here, and any after the second are ignored.
        val contentMeasurable = measurables[0]
        val buttonMeasurable = measurables[1]

        val looseConstraints = constraints.e(minWidth = 0, minHeight = 0)
        val contentPlaceable = contentMeasurable.A(looseConstraints)
        val buttonPlaceable = buttonMeasurable.A(looseConstraints)

        val width = constraints.n()
        // The second child starts two thirds down the first one and overlaps it.
        val height =
            contentPlaceable.j1() * 2 / 3 +
                buttonPlaceable.j1()
        // For example, j1() values of 90 and 40 give a height of 100 with the second child at y
        // 60.
        R(width, height) {
            val contentY = contentPlaceable.j1() * 2 / 3
            buttonPlaceable.r(0, contentY)
            // With width 300 and o1() of 120, contentX is 90.
            val contentX = width / 2 - contentPlaceable.o1() / 2
            contentPlaceable.r(contentX, 0)
        }
    }
}
