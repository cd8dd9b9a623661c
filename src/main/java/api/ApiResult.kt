package api

/**
 * Sealed, so a when over results can be exhaustive.
 */
sealed class ApiResult<out T>

class ApiSuccess<out T>(val value: T) : ApiResult<T>() {
    /** The same value; some callers read it under this name. */
    val data: T get() = value
}

class ApiError(val code: Int,
               val errors: List<ErrorDetails>,
               val message: String? = null) : ApiResult<Nothing>()
