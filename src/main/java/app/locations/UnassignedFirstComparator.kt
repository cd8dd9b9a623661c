/*
 * Items whose ping is not -1 sort before those at -1, as false precedes true.
 */
package app.locations

import app.location2.LocationItemCompose
import java.util.Comparator

class UnassignedFirstComparator : Comparator<LocationItemCompose> {
    override fun compare(first: LocationItemCompose, second: LocationItemCompose): Int {
        return compareValues(first.ping == -1, second.ping == -1)
    }
}
