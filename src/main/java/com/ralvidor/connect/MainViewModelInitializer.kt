/*
 * Supplies a LanguagesViewModel when invoked. It hands the owner's view model store, the creation
 * extras, the qualifier, a scope from o60.a_2.a and the parameters to h70.b_2.c and returns the
 * result.
 */
package com.ralvidor.connect

import androidx.activity.j_2
import androidx.lifecycle.a1_2
import languages.LanguagesViewModel
import kotlin.jvm.functions.Function0

class MainViewModelInitializer : Function0<a1_2> {
    private val owner: j_2
    private val qualifier: a70.a_2?
    private val extrasProducer: Function0<r5.a_2?>?
    private val parameters: Function0<Any?>?
    override operator fun invoke(): a1_2 {
        val viewModelStore = owner.getViewModelStore()
        // Extras from the producer win; the owner's default creation extras are used when no
        // producer is set or it returns null.
        val extras = extrasProducer?.invoke() ?: owner.getDefaultViewModelCreationExtras()
        val scope = o60.a_2.a(owner)
        return h70.b_2.c<LanguagesViewModel>(LanguagesViewModel::class, viewModelStore, null, extras, qualifier, scope, parameters, 4, null)
    }

    constructor(
        owner: j_2,
        qualifier: a70.a_2?,
        extrasProducer: Function0<r5.a_2?>?,
        parameters: Function0<Any?>?,
    ) {
        this.owner = owner
        this.qualifier = qualifier
        this.extrasProducer = extrasProducer
        this.parameters = parameters
    }

}
