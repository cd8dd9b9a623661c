/*
 * Runs startup initialization in the background: start() launches one coroutine on a Koin-injected
 * named scope, which initializes Firebase with the injected context and then the crash reporter.
 */
package com.ralvidor.connect

import android.content.Context
import com.google.firebase.Firebase
import com.google.firebase.initialize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import reporting.CrashReporter

class AppInitializer : KoinComponent {
    private val context: Context by inject()
    private val initManager: CrashReporter by inject()
    private val scope: CoroutineScope by inject(named("initialization_manager"))

    fun start() {
        // start() returns at once, and the two initializations run later on this scope, one after
        // the other.
        scope.launch {
            Firebase.initialize(context)
            initManager.initialize()
        }
    }
}
