/*
 * Same link as the fixed top block, but the second argument comes from topSpacing, read through
 * topSpacingOf on every call.
 */
package com.talnovik.presentation

import p0.u2_2
import p2.g_2
import r2.e_2

internal class TopConstraintFromState(
    private val topSpacing: u2_2<g_2>,
) {
    fun applyConstraints(constrainAs: e_2) = with(constrainAs) {
        i().a(g().e(), topSpacingOf(topSpacing))
    }

}
