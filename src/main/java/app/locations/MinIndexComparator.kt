/*
 * Wraps a comparator and breaks its ties by each group's first non-null ping that is not -1.
 */
package app.locations

import app.location2.LocationGroup
import java.util.Comparator

class MinIndexComparator(private val comparator: Comparator<LocationGroup>) : Comparator<LocationGroup> {
    override fun compare(o: LocationGroup, o1: LocationGroup): Int {
        // Ties go by the first assigned index; groups without one sort last.
        val source = 2147483647
        return comparator.compare(o, o1).takeIf { it != 0 } ?: compareValues(
            o.items.asSequence()
                .mapNotNull { ExtractIndex.indexOf(it) }
                .filter { IsAssignedIndex.isAssigned(it) }
                .firstOrNull() ?: source,
            o1.items.asSequence()
                .mapNotNull { ExtractIndex.indexOf(it) }
                .filter { IsAssignedIndex.isAssigned(it) }
                .firstOrNull() ?: source
        )
    }
}
