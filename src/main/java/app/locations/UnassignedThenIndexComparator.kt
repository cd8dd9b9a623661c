package app.locations

import app.location2.LocationItemCompose
import java.util.Comparator

class UnassignedThenIndexComparator(private val comparator: Comparator<LocationItemCompose>) : Comparator<LocationItemCompose> {
    override fun compare(o: LocationItemCompose, o1: LocationItemCompose): Int {
        // Two -1 pings order by title; otherwise by ping, where a null ping sorts before any
        // number.
        return comparator.compare(o, o1).takeIf { it != 0 } ?: if (o.ping == -1 && o1.ping == -1) {
            o.title.compareTo(o1.title)
        } else {
            compareValues(o.ping, o1.ping)
        }
    }
}
