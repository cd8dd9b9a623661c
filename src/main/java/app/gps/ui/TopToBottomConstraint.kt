/*
 * Runs the same three steps as EndToParentConstraint, but makes the f() link before the e_2.c
 * call.
 */
package app.gps.ui

import r3.e_2
import r3.s_2
import r3.u_2

internal val TopToBottomConstraint: (e_2) -> Unit = { constrainAs ->
    u_2.a_2.a(constrainAs.f(), constrainAs.i().a(), 0f, 0f, 6, null)
    e_2.c(constrainAs, constrainAs.i(), 0f, 2, null)
    constrainAs.t(s_2.a_5.b())
}
