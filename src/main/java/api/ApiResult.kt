package api

/**
 * Sealed, so a when over results can be exhaustive.
 */
sealed class ApiResult

class ApiError(val code: Int,
               val errors: List<ErrorDetails>,
               val message: String? = null) : ApiResult()
