/*
 * Delays looking up VpnConnectInteractor until invoke, then gets it from Koin's root scope using
 * `$this_inlined`, `$qualifier` and `$parameters`, performing a new lookup on each call.
 */
package app.vpn2

import kotlin.jvm.functions.Function0
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class VpnConnectInteractorLookup2(
    private val `$this_inlined`: KoinComponent,
    private val `$qualifier`: Qualifier?,
    private val `$parameters`: Function0<ParametersHolder>?
) : Function0<VpnConnectInteractor?> {
    public override operator fun invoke(): VpnConnectInteractor {
        return `$this_inlined`.getKoin().scopeRegistry.rootScope.get(
            VpnConnectInteractor::class,
            `$qualifier`, `$parameters`
        )
    }
}
