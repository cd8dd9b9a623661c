/*
 * Dispatches an IME action code. runImeAction looks up a callback on keyboardActions for the code
 * and invokes it with this handler; when no callback is found, it falls back to the default
 * handling in onImeAction through focusManager or owner. Both lateinit properties must be set
 * before they are reached.
 */
package ui.keyboard

import androidx.compose.ui.focus.d_2
import androidx.compose.ui.platform.a3_2
import g3.r_2
import app.consumable.h_2

class ImeActionHandler(private val owner: a3_2?) : ImeActionCallback {

    lateinit var keyboardActions: CancelReason

    lateinit var focusManager: h_2

    override fun onImeAction(imeAction: Int) {
        if(r_2.m(imeAction, r_2.b.d())) {

            focusManager.g(d_2.b.e())
        } else if(r_2.m(imeAction, r_2.b.f())) {

            focusManager.g(d_2.b.f())
        } else if(r_2.m(imeAction, r_2.b.b())) {

            owner?.b()
        }
        // Every other action has no default handling.
    }

    /**
     * A code that matches none of the branches throws IllegalStateException through error.
     */
    fun runImeAction(imeAction: Int) {
        (when {
            r_2.m(imeAction, r_2.b.b()) -> keyboardActions.b()
            r_2.m(imeAction, r_2.b.c()) -> keyboardActions.c()
            r_2.m(imeAction, r_2.b.d()) -> keyboardActions.d()
            r_2.m(imeAction, r_2.b.f()) -> keyboardActions.e()
            r_2.m(imeAction, r_2.b.g()) -> keyboardActions.f()
            r_2.m(imeAction, r_2.b.h()) -> keyboardActions.g()
            // These two codes never yield a callback, so they always fall through to onImeAction.
            r_2.m(imeAction, r_2.b.a()) -> null
            r_2.m(imeAction, r_2.b.e()) -> null
            else -> error("invalid ImeAction")
        })?.let {
            it.invoke(this)
        } ?: onImeAction(imeAction)
    }

}
