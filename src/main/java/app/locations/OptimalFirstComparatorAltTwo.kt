/*
 * Compares only the type of each group's first item: OPTIMAL before anything else.
 */
package app.locations

import app.location2.LocationGroup
import app.location2.LocationType
import java.util.Comparator

class OptimalFirstComparatorAltTwo : Comparator<LocationGroup> {
    override fun compare(o: LocationGroup, o1: LocationGroup): Int {
        val secondIsOptimal = o1.items.firstOrNull()?.type == LocationType.OPTIMAL
        val firstIsOptimal = o.items.firstOrNull()?.type == LocationType.OPTIMAL
        // With o1's flag passed first, an optimal o yields a negative result.
        return compareValues(secondIsOptimal, firstIsOptimal)
    }
}
