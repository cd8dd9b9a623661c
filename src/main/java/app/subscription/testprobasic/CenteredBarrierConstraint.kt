package app.subscription.testprobasic

import app.theme4.Dimens
import r3.e_2
import r3.f_2

/**
 * Links a child between the parent's sides and between two reference elements in one call.
 * One of the margins depends on [endToStart].
 */
private class CenteredBarrierConstraint(
    private val primaryAnchor: f_2,
    private val endToStart: Boolean,
    private val secondaryAnchor: f_2
) : (e_2) -> Unit {
    override fun invoke(p1: e_2) {
        with(p1) {
            // Only the fourth float varies: barrierSpacing when endToStart is true, else
            // defaultSpacing. The second float is always defaultSpacing.
            e_2.q(
                this,
                i().d(),
                secondaryAnchor.a(),
                i().b(),
                primaryAnchor.e(),
                0.0f,
                Dimens.defaultSpacing,
                0.0f,
                if (endToStart) Dimens.barrierSpacing else Dimens.defaultSpacing,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                1.0f,
                8016,
                null
            )
        }
    }
}
