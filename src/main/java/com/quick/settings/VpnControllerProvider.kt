/*
 * Resolves AppUtils from the Koin container of the given component with the optional qualifier and
 * parameters, serving as the tile service's lazy initializer for vpnController.
 */
package com.quick.settings

import android.content.ComponentCallbacks
import app.foreground.AppUtils
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class VpnControllerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<AppUtils> {
    override fun invoke(): AppUtils {
        return callbacks.getKoin().get(AppUtils::class, qualifier, parameters)
    }
}
