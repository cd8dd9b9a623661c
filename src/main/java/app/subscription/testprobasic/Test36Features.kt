/*
 * Describes one feature by title, Basic availability, and a tooltip that defaults to -1.
 */
package app.subscription.testprobasic

import androidx.annotation.StringRes

data class Test36Features(
    @StringRes val title: Int,
    val isAvailableOnBasic: Boolean,
    @StringRes val tooltipText: Int = -1
)
