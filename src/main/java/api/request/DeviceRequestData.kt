/*
 * Device fields inherited by request bodies; each property defaults to empty and is assigned after
 * construction.
 */
package api.request

import com.google.gson.annotations.SerializedName

/**
 * Base class for any requests that come with device information
 */
abstract class DeviceRequestData {

    /**
     * An Int, so Gson writes a JSON number; 0 when unset.
     */
    @SerializedName("appVersion")
    var appVersion: Int = 0

    @SerializedName("platform")
    var platform: String = ""

    @SerializedName("platformVersion")
    var platformVersion: String = ""

    @SerializedName("timeZone")
    var timeZone: String = ""

    @SerializedName("deviceName")
    var deviceName: String = ""

    @SerializedName("udid")
    var udid: String = ""
}
