/*
 * Holds quick reply options plus two integer colors, defaulting to empty and zero.
 */
package quickreply

data class QuickReplyState(
    val quickReplyOptions: List<QuickReplyEntity> = emptyList(),
    val color: Int = 0,
    val backgroundColor: Int = 0,
)
