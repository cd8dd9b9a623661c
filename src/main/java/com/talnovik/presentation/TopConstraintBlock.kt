/*
 * Singleton that links i() to g().e(), passing Dimensions.getSizeDp16() as the second argument.
 */
package com.talnovik.presentation

import r2.e_2
import presentation.compose.Dimensions

internal object TopConstraintBlock {
    fun applyConstraints(constrainAs: e_2) = with(constrainAs) {
        i().a(g().e(), Dimensions.getSizeDp16())
    }

}
