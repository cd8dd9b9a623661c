/*
 * Bundles Int values for one security feature; tooltipId defaults to -1.
 */
package app.products

data class SecurityFeatureItem(
    val title: Int,
    val description: Int,
    val tooltipId: Int = -1,
    val iconRes: Int,
)
