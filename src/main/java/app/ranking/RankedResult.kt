package app.ranking

import graphics.vector.ImageVectorRes

/**
 * topPriority is worked out once at construction, for example priorities 2, 5, 3 give 5.
 */
class RankedResult(
    val source: ImageVectorRes,
    val items: List<RankedItem>
) {

    // Highest priority among the items, 0 when there are none
    val topPriority = items.maxByOrNull { it.priority.value }?.priority?.value ?: 0

    /**
     * The empty companion gives extension functions a place to attach.
     */
    companion object
}
