package app.subscription.testprobasic

import r3.e_2
import r3.u_2
import r3.z_2

/**
 * Rule block for bounding a child by three edges of the parent container.
 */
private val ParentBoundsConstraint: e_2.() -> Unit = {
    u_2.a_2.a(k(), i().e(), 0.0f, 0.0f, 6, null)
    z_2.a_2.a(j(), i().d(), 0.0f, 0.0f, 6, null)
    z_2.a_2.a(g(), i().b(), 0.0f, 0.0f, 6, null)
}
