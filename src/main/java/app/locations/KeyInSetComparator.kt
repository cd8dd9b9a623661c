/*
 * Breaks ties of the wrapped comparator by putting the tab's favorite groups first.
 */
package app.locations

import app.location2.CategoryTab
import app.location2.LocationGroup
import java.util.Comparator

class KeyInSetComparator(
    private val comparator: Comparator<LocationGroup>,
    private val vm: LocationsViewModel,
    private val tab: CategoryTab
) : Comparator<LocationGroup> {
    override fun compare(o: LocationGroup, o1: LocationGroup): Int {
        // Key is "<first item id>+<tab id>"; arguments are swapped so a favorite o sorts first.
        return comparator.compare(o, o1).takeIf { it != 0 } ?: compareValues(
            vm.favoriteLocations.value.contains("${o1.items.firstOrNull()?.id}+${tab.id}"),
            vm.favoriteLocations.value.contains("${o.items.firstOrNull()?.id}+${tab.id}")
        )
    }
}
