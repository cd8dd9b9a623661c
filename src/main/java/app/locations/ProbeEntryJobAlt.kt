/*
 * Returns the result of fetchTabLocations for the stored tab when run as a suspending block.
 */
package app.locations

import app.location2.CategoryTab
import kotlinx.coroutines.CoroutineScope

internal class ProbeEntryJobAlt(
    private val vm: LocationsViewModel,
    private val tab: CategoryTab
) : suspend (CoroutineScope) -> Any? {
    override suspend operator fun invoke(coroutines: CoroutineScope): Any? {
        return vm.fetchTabLocations(tab)
    }
}
