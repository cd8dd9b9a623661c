/*
 * A () -> Any factory that, on every call, gets a LocalAccountSource from the Koin scope of the
 * wrapped component using the stored qualifier and parameters.
 */
package com.ralvidor.connect

import app.task.LocalAccountSource
import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class DependencyProviderR(
    private val `$this_inject`: ComponentCallbacks,
    private val `$qualifier`: Qualifier?,
    private val `$parameters`: ParametersDefinition?,
) : () -> Any {
    public override fun invoke(): Any = `$this_inject`.getKoinScope().get(LocalAccountSource::class, `$qualifier`, `$parameters`)
}
