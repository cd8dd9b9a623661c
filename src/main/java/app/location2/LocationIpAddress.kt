/*
 * Pairs a region with an address and a mutable, nullable time that can be set after construction.
 */
package app.location2

data class LocationIpAddress(
    val region: String,
    val address: String,
    var time: Int?
)
