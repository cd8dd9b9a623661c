/*
 * A provider that, on each call, resolves a ServiceLocator from the given component's Koin scope,
 * passing the optional qualifier and parameters through.
 */
package com.main.presentation

import android.content.ComponentCallbacks
import org.koin.core.qualifier.Qualifier
import app.services.ServiceLocator
import org.koin.core.parameter.ParametersHolder
import koinandroid.getScope

class KoinDependencyProviderFirst(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ServiceLocator {
    /**
     * Nothing is cached here, so whether repeated calls share one instance depends on how the
     * scope defines ServiceLocator.
     */
    override fun invoke(): ServiceLocator =callbacks.getScope().get(ServiceLocator::class, qualifier, parameters)
}
