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
     * index must be a Number and is truncated to Int, so 2.9 reads index 2.
     */
    override fun invoke(index: Any?): Any? {
        val id = (index as Number).toInt()
        return itemAt(id)
    }
}
