/*
 * Module-internal named state: two caption strings, a freemium flag and an optional version.
 */
package app.storybook

internal data class VpnSettingsScreenTestScenario(
    val name: String,
    val autoConnectPlateCaption: String,
    val alreTiaCaption: String,
    val isFreemium: Boolean,
    val version: String?
)
