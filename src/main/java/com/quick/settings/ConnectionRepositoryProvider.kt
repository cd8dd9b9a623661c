/*
 * Resolves the VpnInteractor from the Koin container of the given component with the optional
 * qualifier and parameters, and serves as the tile service's lazy initializer for
 * connectionRepository.
 */
package com.quick.settings

import android.content.ComponentCallbacks
import app.vpn2.VpnInteractor
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ConnectionRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<VpnInteractor> {
    override fun invoke(): VpnInteractor {
        return callbacks.getKoin().get(VpnInteractor::class, qualifier, parameters)
    }
}
