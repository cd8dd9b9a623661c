/*
 * Fetches locations for every tab keyed in from and stores them in to.
 */
package app.locations

import app.location2.CategoryTab
import app.location2.LocationGroup
import kotlinx.coroutines.CoroutineScope

internal class MapMergeJob(
    private val from: Map<CategoryTab, Any?>,
    private val to: MutableMap<CategoryTab, List<LocationGroup>>,
    private val vm: LocationsViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(coroutines: CoroutineScope) {
        for (element in from) {
            // From's values are ignored; tabs load in turn, overwriting existing entries.
            to[element.key] = vm.fetchTabLocations(element.key)
        }
    }
}
