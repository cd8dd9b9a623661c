package app.compose.list

/**
 * Returns function(items[index]). index must lie within items.
 */
class LazyItemMapper(
    private val function: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {

    fun itemAt(index: Int): Any? {
        return function(items[index])
    }

    /**
     * p1 must be a Number and is truncated to Int, so 2.9 reads index 2.
     */
    override fun invoke(p1: Any?): Any? {
        val id = (p1 as Number).toInt()
        return itemAt(id)
    }
}
