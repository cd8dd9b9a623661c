/*
 * Fetches GetServerConfig from the Koin root scope on demand: construction only stores the
 * component, qualifier and parameters supplier, and each invoke performs a fresh root-scope get
 * with them.
 */
package app.vpn2

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class GetServerConfigLookup2(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?
) : Function0<GetServerConfig?> {
    public override operator fun invoke(): GetServerConfig {
        return koinComponent.getKoin().scopeRegistry.rootScope.get(
            GetServerConfig::class,
            qualifier, parameters
        )
    }
}
