/*
 * Resolves the SubscriptionGateway from the Koin container of the given component with the
 * optional qualifier and parameters; the tile service passes null for both and uses this as a lazy
 * initializer.
 */
package com.quick.settings

import android.content.ComponentCallbacks
import app.subscription2.SubscriptionGateway
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ServerRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<SubscriptionGateway> {
    override fun invoke(): SubscriptionGateway {
        val component = callbacks
        val k = SubscriptionGateway::class
        return component.getKoin().get(k, qualifier, parameters)
    }
}
