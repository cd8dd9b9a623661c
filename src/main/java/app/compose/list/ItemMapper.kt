package app.compose.list

class ItemMapper(
    private val function: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {

    fun itemAt(index: Int): Any? {
        return function(items[index])
    }

    /**
     * A non-Number argument throws ClassCastException. 2.9 becomes index 2.
     */
    override fun invoke(p1: Any?): Any? {
        val id = (p1 as Number).toInt()
        return itemAt(id)
    }
}
