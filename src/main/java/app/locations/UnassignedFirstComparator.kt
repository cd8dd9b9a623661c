package app.locations

import app.location2.LocationItemCompose
import java.util.Comparator

class UnassignedFirstComparator : Comparator<LocationItemCompose> {
    override fun compare(o: LocationItemCompose, o1: LocationItemCompose): Int {
        // false orders before true, so items with ping -1 sort after the rest.
        return compareValues(o.ping == -1, o1.ping == -1)
    }
}
