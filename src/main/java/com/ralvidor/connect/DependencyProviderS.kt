/*
 * Resolves a DeviceUtils instance from the wrapped component's Koin scope each time it is invoked,
 * forwarding the nullable qualifier and parameter definition unchanged.
 */
package com.ralvidor.connect

import android.content.ComponentCallbacks
import app.device2.DeviceUtils
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class DependencyProviderS(
    private val `$this_inject`: ComponentCallbacks,
    private val `$qualifier`: Qualifier?,
    private val `$parameters`: ParametersDefinition?,
) : () -> Any {
    public override fun invoke(): Any = `$this_inject`.getKoinScope().get(DeviceUtils::class, `$qualifier`, `$parameters`)
}
