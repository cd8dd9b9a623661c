package model

/** A row of the `location_ip` table: the server address last seen for a region. */
data class LocationIpAddressDB(
    val region: String,
    val address: String,
    val time: Int?,
)
