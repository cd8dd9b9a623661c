/*
 * Breaks ties of the wrapped comparator: two -1 pings order by title, otherwise by ping.
 */
package app.locations

import app.location2.LocationItemCompose
import java.util.Comparator

class UnassignedThenIndexComparator(private val comparator: Comparator<LocationItemCompose>) : Comparator<LocationItemCompose> {
    override fun compare(first: LocationItemCompose, second: LocationItemCompose): Int {
        return comparator.compare(first, second).takeIf { it != 0 } ?: if (first.ping == -1 && second.ping == -1) {
            first.title.compareTo(second.title)
        } else {
            // Ascending ping, e.g. 30 before 120; a -1 here would precede any assigned ping.
            compareValues(first.ping, second.ping)
        }
    }
}
