/*
 * A provider that, on each call, resolves a NetworkMonitor from the given component's Koin scope,
 * passing the optional qualifier and parameters through.
 */
package com.main.presentation

import android.content.ComponentCallbacks
import org.koin.core.qualifier.Qualifier
import org.koin.core.parameter.ParametersHolder
import koinandroid.getScope
import network.NetworkMonitor

class KoinDependencyProviderSecond(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> NetworkMonitor {
    /**
     * No caching happens here, so instance reuse depends entirely on the scope's definition.
     */
    override fun invoke(): NetworkMonitor =callbacks.getScope().get(NetworkMonitor::class, qualifier, parameters)
}
