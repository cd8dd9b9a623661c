package vpn

/**
 * Whether the VPN data of the account (configs, locations, credential, DNS) still waits for its
 * refresh, kept for the process: the loading after a sign-in clears it once its refreshes are done.
 */
object VpnStatus {
    @Volatile
    var pending: Boolean = true
        private set

    fun update(pending: Boolean) {
        this.pending = pending
    }
}
