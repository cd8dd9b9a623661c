/*
 * Resolves NetworkUtils from the component's Koin container using the optional qualifier and
 * parameters; the tile service passes null for both and uses it to initialise permissionChecker
 * lazily.
 */
package com.quick.settings

import android.content.ComponentCallbacks
import app.network.NetworkUtils
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class PermissionCheckerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<NetworkUtils> {
    override fun invoke(): NetworkUtils {
        return callbacks.getKoin().get(NetworkUtils::class, qualifier, parameters)
    }
}
