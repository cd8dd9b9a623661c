package app.compose.list

/**
 * Ignores its argument and always returns null.
 */
object ReturnNullFunction : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
