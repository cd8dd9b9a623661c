/*
 * Immutable pair of a protocol string and a Location2, compared, hashed and printed field by
 * field; toDefaultSettings builds one.
 */
package app.user2

import app.location2.Location2

class DefaultSettings(
    val protocol: String,
    val location: Location2
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DefaultSettings) return false

        if (protocol != other.protocol) return false
        if (location != other.location) return false

        return true
    }

    override fun hashCode(): Int {
        var result = protocol.hashCode()
        // Uses the same two fields as equals, so equal settings always hash alike.
        result = 31 * result + location.hashCode()
        return result
    }

    override fun toString(): String {
        return "DefaultSettings(protocol=$protocol, location=$location)"
    }
}
