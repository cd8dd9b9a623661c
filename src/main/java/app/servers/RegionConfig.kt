package app.servers

/**
 * Configuration for a specific region.
 *
 * @property region The name of the region.
 * @property items The list of items in this region. Can be null.
 */
data class RegionConfig(
    val region: String,
    val items: List<ItemConfig>?,
) {
    /**
     * Logs show the label ConfigV2 rather than the class name RegionConfig.
     */
    override fun toString(): String {
        return "ConfigV2(region=$region, items=$items)"
    }
}
