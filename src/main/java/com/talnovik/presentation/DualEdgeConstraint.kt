/*
 * Holds two references and, per call, links i() to startRef.a(), d() to endRef.e(), then passes
 * t_2.a_5.a() to n().
 */
package com.talnovik.presentation

import r2.e_2
import r2.f_2
import r2.t_2

internal class DualEdgeConstraint(
    private val startRef: f_2,
    private val endRef: f_2,
) {
    fun applyConstraints(constrainAs: e_2): Unit = with(constrainAs) {
        i().a(startRef.a())
        d().a(endRef.e())
        n(t_2.a_5.a())
    }

}
