package app.errormap

import api.ErrorDetails
import app.error.ApiError

/** Turns the errors that the server or the REST layer reports into the app's [ApiError]. */
object ErrorMapper {
    /** A detail without a status takes its code as status, so local network codes reach the screens. */
    fun toApiError(details: ErrorDetails): ApiError = ApiError(
        name = details.name ?: "",
        status = details.status ?: details.code ?: 0,
        code = details.code ?: 0,
        message = details.message ?: ""
    )

    fun toApiErrorWithMessage(details: ErrorDetails, message: String): ApiError =
        toApiError(details).copy(message = message)
}
