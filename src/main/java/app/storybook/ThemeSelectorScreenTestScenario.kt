/*
 * Named storybook case: a theme and a nullable auto flag.
 */
package app.storybook

import theme.AppTheme

internal data class ThemeSelectorScreenTestScenario(
    val name: String,
    val isAuto: Boolean?,
    val theme: AppTheme,
)
