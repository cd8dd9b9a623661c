/*
 * A provider that, on each call, resolves a DeviceUtilsProvider from the given component's Koin
 * scope, forwarding the optional qualifier and parameters to the lookup.
 */
package com.main.presentation

import android.content.ComponentCallbacks
import org.koin.core.qualifier.Qualifier
import org.koin.core.parameter.ParametersHolder
import koinandroid.getScope
import app.device.info.DeviceUtilsProvider

class KoinDependencyProviderThird(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> DeviceUtilsProvider {
    /**
     * No caching happens here, so instance reuse depends entirely on the scope's definition.
     */
    override fun invoke(): DeviceUtilsProvider =callbacks.getScope().get(DeviceUtilsProvider::class, qualifier, parameters)
}
