/*
 * Makes a single u_2.a_2.a call that ties k() to the scope's i().e().
 */
package app.gps.ui

import r3.e_2
import r3.u_2

internal val StartToParentConstraint: (e_2) -> Unit = { constrainAs ->
    u_2.a_2.a(constrainAs.k(), constrainAs.i().e(), 0f, 0f, 6, null)
}
