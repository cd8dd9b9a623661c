package com.quick.settings

import android.content.ComponentCallbacks
import app.vpn2.VpnConnectInteractor
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Used as a lazy initializer: resolves VpnConnectInteractor from the component's Koin container,
 * once per lazy.
 */
class SettingsRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<VpnConnectInteractor> {
    /**
     * Null qualifier and parameters select the default unqualified definition.
     */
    override fun invoke(): VpnConnectInteractor {
        val component = callbacks
        val k = VpnConnectInteractor::class
        return component.getKoin().get(k, qualifier, parameters)
    }
}
