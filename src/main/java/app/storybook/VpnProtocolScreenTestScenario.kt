/*
 * Module-internal named state: an alert flag and an optional protocol number.
 */
package app.storybook

internal data class VpnProtocolScreenTestScenario(
    val name: String,
    val doubleLocationAlert: Boolean,
    val selectedProtocol: Int?
)
