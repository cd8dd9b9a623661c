package vpn

/**
 * When the servers were last pinged (ms), kept for the process: the config refresh hands it to
 * the ping run, which skips gateway pings younger than ten minutes, and stamps it after a run.
 */
object PingTimestamps {
    @Volatile
    private var lastUpdate: Long? = null

    fun lastUpdate(): Long? = lastUpdate

    fun setLastUpdate(time: Long) {
        lastUpdate = time
    }
}
