package org.koin.androidx.scope

import androidx.lifecycle.e_2
import androidx.lifecycle.s_2
import org.koin.core.scope.Scope

/**
 * Scope Lifecycle Observer
 */
class ScopeLifecycleObserver : e_2 {

    // Scope ref
    lateinit var scope: Scope

    /**
     * Scope must be assigned before this runs, or lateinit access throws.
     */
    override fun s(owner: s_2) {
        super.s(owner)
        // close scope
        scope.close()
    }
}
