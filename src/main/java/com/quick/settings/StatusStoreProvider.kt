/*
 * Resolves the VpnManager from the component's Koin container with the optional qualifier and
 * parameters; the tile service uses it as the lazy initializer for statusStore.
 */
package com.quick.settings

import android.content.ComponentCallbacks
import app.manager.VpnManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class StatusStoreProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<VpnManager> {
    override fun invoke(): VpnManager {
        return callbacks.getKoin().get(VpnManager::class, qualifier, parameters)
    }
}
