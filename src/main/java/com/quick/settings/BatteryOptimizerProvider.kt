/*
 * Resolves a DeviceUtils instance from the Koin container reached through the given component,
 * passing the optional qualifier and parameters; the tile service uses it as a lazy initializer.
 */
package com.quick.settings

import android.content.ComponentCallbacks
import app.device2.DeviceUtils
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class BatteryOptimizerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<DeviceUtils> {
    override fun invoke(): DeviceUtils {
        return callbacks.getKoin().get(DeviceUtils::class, qualifier, parameters)
    }
}
