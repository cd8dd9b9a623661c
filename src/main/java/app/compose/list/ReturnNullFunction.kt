/*
 * A function object that ignores its argument and always returns null.
 */
package app.compose.list

object ReturnNullFunction : (Any?) -> Any? {
    override fun invoke(ignored: Any?): Any? {
        return null
    }
}
