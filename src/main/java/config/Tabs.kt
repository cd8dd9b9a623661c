package config

/** The bottom bar's tabs, as the bottom bar route's openTab names them. */
object Tabs {
    const val HOME = "HOME"
    const val VPN = "VPN"
    const val PRODUCTS = "PRODUCTS"
    const val SETTINGS = "SETTINGS"
}
