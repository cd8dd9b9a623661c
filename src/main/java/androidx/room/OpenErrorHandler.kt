/*
 * A function object that always throws an IllegalStateException naming the database, with the
 * original open error kept as its cause.
 */
package androidx.room

internal class OpenErrorHandler(
    private val databaseName: String?,
) : Function1<Throwable, Nothing> {
    override fun invoke(error: Throwable): Nothing {
        throw IllegalStateException(
            "Unable to open database '$databaseName'. Was a proper path / name used in Room's" +
                " database builder?",
            error,
        )
    }
}
