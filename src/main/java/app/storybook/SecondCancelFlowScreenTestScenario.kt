/*
 * Describes one preview of the second cancel-flow screen: reasons, selection, button state and LTO
 * availability.
 */
package app.storybook

import cancelflow.CancelReason

data class SecondCancelFlowScreenTestScenario(
    val name: String,
    val reasons: List<CancelReason>,
    val selectedItem: CancelReason?,
    val btnActive: Boolean,
    val canShowLTO: Boolean
)
