package app.storybook

/**
 * threatsDetected is nullable, so a scenario can pass null as distinct from an empty list.
 */
data class RemoveVirusScreenTestScenario(
    val name: String,
    val threatsDetected: List<ThreatUiState>?,
)
