/*
 * Suspending job that feeds every value of the gateway's state flow into a StateCollector.
 */
package app.locations

import kotlinx.coroutines.CoroutineScope

internal class CollectJob(private val vm: LocationsViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(coroutines: CoroutineScope) {
        vm.vpnConfigGatewayValue.stateFlow().collect(StateCollector(vm))
    }
}
