/*
 * Lifecycle callback that calls component.m with a value built through a_2 when H0() is null, then
 * passes H0() to a_2.d.
 */
package org.koin.androidx.scope

import androidx.lifecycle.e_2
import androidx.lifecycle.s_2
import ty.a_2
import ty.b_2

/**
 * LifecycleObserver to handle the ViewModel Scope lifecycle
 */
class LifecycleViewModelScopeObserver : e_2 {

    // b_2 ref
    lateinit var component: b_2

    override fun c(owner: s_2) {
        // component must be assigned before this runs, or the lateinit read throws.
        if (component.H0() == null) {
            val newScope = a_2.b(null)
                .invoke(a_2.c(null))
            component.m(newScope)
        }
        a_2.d(null, component.H0())
    }
}
