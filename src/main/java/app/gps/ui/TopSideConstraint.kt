/*
 * Repeats only the first step of BottomSideConstraint: condition chooses whether primary or
 * fallback supplies e() for the f() link, with element spacing, and nothing else is set.
 */
package app.gps.ui

import app.theme4.Dimens
import r3.e_2
import r3.f_2
import r3.u_2

internal class TopSideConstraint(
    private val condition: Boolean,
    private val primary: f_2,
    private val fallback: f_2
) : (e_2) -> Unit {

    override fun invoke(constrainAs: e_2) {
        if (condition) {
            u_2.a_2.a(constrainAs.f(), primary.e(), Dimens.elementSpacing(), 0f, 4, null)
        } else {
            u_2.a_2.a(constrainAs.f(), fallback.e(), Dimens.elementSpacing(), 0f, 4, null)
        }
    }
}
