/*
 * Immutable Compose value pairing a radio option's title and message with its id.
 */
package app.compose.view

import androidx.compose.runtime.Immutable

@Immutable
data class RadioButtonData(
    val title: String,
    val message: String,
    val id: Int
)
