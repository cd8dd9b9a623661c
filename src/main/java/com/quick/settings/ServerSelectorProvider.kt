/*
 * Resolves SubscriptionStatusUseCase from the given component's Koin container with the optional
 * qualifier and parameters; the tile service passes null for both and uses this to initialise
 * serverSelector lazily.
 */
package com.quick.settings

import android.content.ComponentCallbacks
import app.subscription2.SubscriptionStatusUseCase
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ServerSelectorProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<SubscriptionStatusUseCase> {
    override fun invoke(): SubscriptionStatusUseCase {
        val component = callbacks
        val k = SubscriptionStatusUseCase::class
        return component.getKoin().get(k, qualifier, parameters)
    }
}
