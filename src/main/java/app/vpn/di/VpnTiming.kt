package app.vpn.di

/** When the last connect and disconnect began and ended, in milliseconds, for the performance panel. */
object VpnTiming {
    @Volatile private var connectStart = 0L
    @Volatile private var connectEnd = 0L
    @Volatile private var disconnectStart = 0L
    @Volatile private var disconnectEnd = 0L

    fun connectStartMillis() = connectStart
    fun connectEndMillis() = connectEnd
    fun disconnectStartMillis() = disconnectStart
    fun disconnectEndMillis() = disconnectEnd

    fun markConnectStart() { connectStart = System.currentTimeMillis() }
    fun markConnectEnd() { connectEnd = System.currentTimeMillis() }
    fun markDisconnectStart() { disconnectStart = System.currentTimeMillis() }
    fun markDisconnectEnd() { disconnectEnd = System.currentTimeMillis() }
}
