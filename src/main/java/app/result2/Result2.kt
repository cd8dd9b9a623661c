package app.result2

/** The same result, under the name some callers use. */
typealias Result2<T> = AppResult<T>
