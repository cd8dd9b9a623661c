package app.vpnsettings

/** The split tunnel's summary on the VPN settings screen: its mode (-1 when off) and how many apps it names. */
data class SettingsSummary(val mode: Int, val appCount: Int)
