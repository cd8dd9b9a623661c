/*
 * Bundles a name, screen type, countdown text, restore flag and TalleVexViewModel.Offer into one
 * data class.
 */
package app.storybook

import app.device2.ScreenType
import app.layout.TalleVexViewModel

data class WinbackConstraintTestScenario(
    val name: String,
    val screenType: ScreenType,
    val offerCountdown: String,
    val canRestore: Boolean,
    val talleVex: TalleVexViewModel.Offer,
)
