package app.serverconfig.mapper

/** One ping of a region's server, in ms. */
data class ConfigPing(val region: String, val ping: Int)
