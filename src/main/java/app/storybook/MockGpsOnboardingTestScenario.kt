/*
 * Labels a state by name with a single small-screen flag.
 */
package app.storybook

data class MockGpsOnboardingTestScenario(
    val name: String,
    val isSmallScreen: Boolean
)
