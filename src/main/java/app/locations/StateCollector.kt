package app.locations

import kotlinx.coroutines.flow.FlowCollector

/** Reloads locations when the flag turns off after having been on, then publishes and stores it. */
internal class StateCollector(private val vm: LocationsViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // savedFlag still holds the previous value here, so it may only be updated afterwards.
        if (!value && true == vm.savedFlag) {
            vm.loadLocationsInvoke()
        }

        vm.searchVisibleValue.value = value
        vm.savedFlag = value
    }
}
