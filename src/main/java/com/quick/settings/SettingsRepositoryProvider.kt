package com.quick.settings

import android.content.ComponentCallbacks
import interactors.StopVpnInteractor
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Used as a lazy initializer: resolves StopVpnInteractor from the component's Koin container,
 * once per lazy.
 */
class SettingsRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<StopVpnInteractor> {
    /**
     * Null qualifier and parameters select the default unqualified definition.
     */
    override fun invoke(): StopVpnInteractor {
        return callbacks.getKoin().get(StopVpnInteractor::class, qualifier, parameters)
    }
}
