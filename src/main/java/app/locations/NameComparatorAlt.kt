/*
 * Wraps a comparator and, where it ties, orders groups by a name string.
 */
package app.locations

import app.location2.LocationGroup
import java.util.Comparator

class NameComparatorAlt(private val comparator: Comparator<LocationGroup>) : Comparator<LocationGroup> {
    override fun compare(o: LocationGroup, o1: LocationGroup): Int {
        // Names compare with String.compareTo, so case matters; an empty group's "" sorts before
        // any name.
        return comparator.compare(o, o1).takeIf { it != 0 } ?: compareValues(
            (if (o.items.size > 1) o.items.firstOrNull()?.country else o.items.firstOrNull()?.title)
                ?: "",
            (if (o1.items.size > 1) o1.items.firstOrNull()?.country else o1.items.firstOrNull()?.title)
                ?: ""
        )
    }
}
