/*
 * Process-wide holder of the active ConfigIke plus the enabled flag.
 */
package vpn.control

object IkeConfigStore {
    var configIke: ConfigIke? = null
        private set
    var enabled: Boolean = false

    fun updateConfigIke(configIke: ConfigIke) {
        this.configIke = configIke
    }
}
