/*
 * A provider that, on each call, resolves a UserGateway from the given component's Koin scope,
 * passing the optional qualifier and parameters through.
 */
package com.main.presentation

import android.content.ComponentCallbacks
import org.koin.core.qualifier.Qualifier
import org.koin.core.parameter.ParametersHolder
import koinandroid.getScope
import app.user2.UserGateway

class KoinDependencyProviderFourth(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> UserGateway {
    /**
     * No caching happens here, so instance reuse depends entirely on the scope's definition.
     */
    override fun invoke(): UserGateway =callbacks.getScope().get(UserGateway::class, qualifier, parameters)
}
