/*
 * Describes one named storybook case for the virus removal screen and its nullable list of
 * detected files.
 */
package app.storybook

import com.obvivik.api.model.ScannedFileData

data class RemoveVirusScreenScenario(
    val name: String,
    val threatsDetected: List<ScannedFileData>?,
)
