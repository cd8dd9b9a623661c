/*
 * Describes one named storybook case for the one-time offer screen, with screen size and three
 * price strings.
 */
package app.storybook

data class OneTimeOfferVea004TestScenario(
    val name: String,
    val isLargeScreen: Boolean,
    val newWeekPrice: String,
    val oldWeekPrice: String,
    val yearPrice: String,
    )
