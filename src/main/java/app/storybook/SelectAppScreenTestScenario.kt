package app.storybook

/**
 * Selected apps form a set, so a duplicate selection counts once.
 */
data class SelectAppScreenTestScenario(
    val name: String,
    val smallScreen: Boolean,
    val apps: List<Any>,
    val selectedApps: Set<Any>,
)
