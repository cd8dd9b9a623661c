package app.device2

/** What the device tells the server about itself. */
interface DeviceUtils {
    fun udid(): String
    fun deviceId(): String
    fun deviceName(): String
    fun deviceModel(): String
    fun platform(): String
    fun platformVersion(): String

    /** Whether the device's traffic goes through a VPN now. */
    fun isVpnConnected(): Boolean
}
