/*
 * Holds one named app-selection preview case with its app list and selection.
 */
package app.storybook

import apps.select.AppSelectionViewModel.AppItem

data class SelectAppScreenTestScenario(
    val name: String,
    val smallScreen: Boolean,
    val apps: List<AppItem>,
    val selectedApps: Set<AppItem>,
)
