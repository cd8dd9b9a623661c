/*
 * Every invocation fetches a Reporter from the Koin scope of the wrapped component, passing the
 * optional qualifier and parameters, and returns it typed as Any.
 */
package com.ralvidor.connect

import android.content.ComponentCallbacks
import app.metrics.Reporter
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class DependencyProviderT(
    private val `$this_inject`: ComponentCallbacks,
    private val `$qualifier`: Qualifier?,
    private val `$parameters`: ParametersDefinition?,
) : () -> Any {
    public override fun invoke(): Any = `$this_inject`.getKoinScope().get(Reporter::class, `$qualifier`, `$parameters`)
}
