/*
 * Suspending job that stores a given group list under its tab in the view model's tabLocations via
 * put.
 */
package app.locations

import app.location2.CategoryTab
import app.location2.LocationGroup
import kotlinx.coroutines.CoroutineScope

internal class PutEntryJob(
    private val vm: LocationsViewModel,
    private val tab: CategoryTab,
    private val list: List<LocationGroup>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(coroutines: CoroutineScope) {
        vm.tabLocations.put(tab, list)
    }
}
