/*
 * Treats -1 as the marker for an unassigned index; any other value counts as assigned.
 */
package app.locations

internal object IsAssignedIndex {
    fun isAssigned(index: Int): Boolean {
        return index != -1
    }
}
