/*
 * Stateless singleton that links d() of the given scope to g().a().
 */
package com.talnovik.presentation

import r2.e_2

internal object BottomToParentConstraint {
    fun applyConstraints(constrainAs: e_2) = with(constrainAs) {
        d().a(g().a())
    }

}
