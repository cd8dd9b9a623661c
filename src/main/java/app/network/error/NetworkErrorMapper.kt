/*
 * Builds an ApiResult from a response payload by constructing ApiError2, and converts any
 * exception thrown there into an ApiError. HTTP failures are parsed from the JSON error body, and
 * other failures get fixed codes from ErrorCodes. wrapDeferred unwraps a BaseResponse's data
 * first, and resultOf and buildResult take the same path as toResult.
 */
package app.network.error

import api.ApiError
import api.ApiError2
import api.ApiResult
import api.BaseResponse
import api.ErrorDetails
import codes.ErrorCodes
import com.google.gson.Gson
import retrofit2.HttpException
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object NetworkErrorMapper {
    fun wrapDeferred(
        deferred: BaseResponse,
        requestTime: String? = null
    ) = toResult(deferred.data, requestTime)

    fun toResult(
        deferred: Any,
        requestTime: String? = null
    ): ApiResult {
        // Catch clauses are tried in order, so the network-specific types must stay above the
        // general Exception.
        return try {
            ApiError2(deferred)
        } catch(e: HttpException) {
            // A failure while parsing the error body yields null, so the status-code fallback
            // below applies.
            val apiErr = try {
                mapHttpError(e, requestTime)
            } catch(e: Exception) {
                null
            }
            // For example, a 500 with an unreadable body becomes ApiError(500) with one
            // ErrorDetails carrying 500.
            apiErr ?: ApiError(e.code(), listOf(ErrorDetails(code= e.code())))
        } catch (e: UnknownHostException) {
            val code = ErrorCodes.noConnectionCode()
            ApiError(code, listOf(ErrorDetails(code= code)))
        } catch (e: SocketTimeoutException) {
            val code = ErrorCodes.timeoutCode()
            ApiError(code, listOf(ErrorDetails(code= code)))
        } catch (e: Exception) {
            val code = ErrorCodes.unknownErrorCode()
            // Only this branch keeps the exception message in the details.
            ApiError(code, listOf(ErrorDetails(message= e.message, code= code)))
        }
    }

    fun resultOf(
        deferred: Any,
        requestTime: String? = null
    ) = buildResult(deferred, requestTime)

    fun buildResult(
        deferred: Any,
        requestTime: String?
    ): ApiResult {
        // Mirrors toResult step for step, so a change to one mapping has to be made in both.
        return try {
            ApiError2(deferred)
        } catch(e: HttpException) {
            val apiErr = try {
                mapHttpError(e, requestTime)
            } catch(e: Exception) {
                null
            }
            apiErr ?: ApiError(e.code(), listOf(ErrorDetails(code= e.code())))
        } catch (e: UnknownHostException) {
            val code = ErrorCodes.noConnectionCode()
            ApiError(code, listOf(ErrorDetails(code= code)))
        } catch (e: SocketTimeoutException) {
            val code = ErrorCodes.timeoutCode()
            ApiError(code, listOf(ErrorDetails(code= code)))
        } catch (e: Exception) {
            val code = ErrorCodes.unknownErrorCode()
            ApiError(code, listOf(ErrorDetails(message= e.message, code= code)))
        }
    }

    // Parses the error body of the HTTP response; the header named by requestTime is read when given.
    private fun mapHttpError(
        httpException: HttpException,
        requestTime: String?
    ): ApiError? {
        val errRes = httpException.response()
        // The header is read only when a header name is given; a missing header or response leaves
        // serverTime null.
        val serverTime = requestTime?.let { errRes?.headers()?.get(requestTime) }
        // No response or no error body makes this null, which the caller replaces with the
        // status-code error.
        return errRes?.errorBody()?.bytes()?.let { body ->
            val baseResponse = Gson()
                .fromJson<BaseResponse>(
                    String(body), BaseResponse::class.java as Type
                )

            ApiError(
                httpException.code(),
                baseResponse.errors,
                serverTime
            )
        }
    }
}
