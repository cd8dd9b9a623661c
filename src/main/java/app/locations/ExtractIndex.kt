/*
 * Reads an item's ping as the index that MinIndexComparator sorts groups by.
 */
package app.locations

import app.location2.LocationItemCompose

internal object ExtractIndex {
    fun indexOf(item: LocationItemCompose): Int? {
        return item.ping
    }
}
