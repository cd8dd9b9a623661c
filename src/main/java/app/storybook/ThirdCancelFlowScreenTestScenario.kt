package app.storybook

/**
 * Scenario for the ThirdCancelFlowScreen.
 *
 * @param name A descriptive name for the preview.
 * @param commentText The text for the comment field.
 */
data class ThirdCancelFlowScreenTestScenario(
    val name: String,
    val commentText: String,
)
