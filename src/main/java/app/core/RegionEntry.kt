package app.core

/**
 * A row of the TV's choice lists (protocol, language): its id, the title shown (the string
 * resource [titleRes] when it has none), an image and whether it is the current choice.
 */
open class RegionEntry(
    val id: Int,
    val title: String?,
    val imageRes: Int,
    var isSelected: Boolean,
) {
    open val titleRes: Int get() = 0
    /** The server type of the row; the protocol list's rows are their protocol's id. */
    open val type: Int get() = id
}
