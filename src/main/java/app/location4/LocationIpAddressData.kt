/*
 * Gson-mapped region, address and optional time, read from the JSON keys of the same names.
 */
package app.location4

import com.google.gson.annotations.SerializedName

data class LocationIpAddressData(
    @SerializedName("region")
    val region: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("time")
    val time: Int?,
)
