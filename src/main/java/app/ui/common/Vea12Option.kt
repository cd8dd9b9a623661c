/*
 * Describes one option: its id, a title string resource id, and the title as plain text.
 */
package app.ui.common

data class Vea12Option(
    val id: Int,
    val titleResId: Int,
    val titleAsString: String
)
