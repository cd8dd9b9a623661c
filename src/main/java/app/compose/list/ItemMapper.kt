/*
 * Turns a numeric index, truncated to Int, into the transform of that list element.
 */
package app.compose.list

class ItemMapper(
    private val function: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {

    fun itemAt(index: Int): Any? {
        return function(items[index])
    }

    override fun invoke(index: Any?): Any? {
        val id = (index as Number).toInt()
        return itemAt(id)
    }
}
