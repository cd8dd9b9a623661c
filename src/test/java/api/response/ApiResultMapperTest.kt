/*
 * Checks how ApiResultMapper turns an ApiResult into an AppResult. A successful result keeps its
 * value. An error result carries one error per detail, and a context message, when present,
 * replaces every detail's message.
 */
package api.response

import api.ApiError
import api.ApiResult
import api.ApiSuccess
import api.ErrorDetails
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import client.ErrorCodes
import org.junit.Assert.assertEquals
import org.junit.Test

class ApiResultMapperTest {
    /**
     * A subclass object gives the tests access to the two mapping methods under short names.
     */
    private object Mapper : ApiResultMapper() {
        fun plain(r: ApiResult<String>): AppResult<String> = mapResponse(r)
        fun withContext(r: ApiResult<String>): AppResult<String> = mapResponseWithContext(r)
    }

    @Test
    fun successKeepsItsValueAndEachErrorDetailBecomesOneError() {
        assertEquals("ok", (Mapper.plain(ApiSuccess("ok")) as Success).value)
        val noNetwork = ApiError(ErrorCodes.codeNoNetwork(), listOf(ErrorDetails(code = ErrorCodes.codeNoNetwork())))
        val server = ErrorDetails(name = "email", message = "taken", code = 3, status = 422)
        val errors = (Mapper.plain(ApiError(422, listOf(server, ErrorDetails(code = 5)))) as ErrorResult).errors
        // The first detail keeps its own status 422; the second has none, so its code 5 becomes
        // the status, and its missing message becomes an empty string.
        assertEquals(listOf(422 to "taken", 5 to ""), errors.map { it.status to it.message })
        assertEquals("email", errors[0].name)
        // A local network code without status reaches the screens as the status.
        assertEquals(1024, (Mapper.plain(noNetwork) as ErrorResult).errors.single().status)
        // An error with no details maps to an empty error list, not to a generic error.
        assertEquals(emptyList<Any>(), (Mapper.plain(ApiError(500, emptyList())) as ErrorResult).errors)
    }

    @Test
    fun contextMessageReplacesEachMessageOnlyWhenPresent() {
        val details = listOf(ErrorDetails(message = "a", code = 1), ErrorDetails(message = "b", code = 2))
        val withMessage = (Mapper.withContext(ApiError(400, details, "req-1")) as ErrorResult).errors
        // The third ApiError argument replaces both messages.
        assertEquals(listOf("req-1", "req-1"), withMessage.map { it.message })
        val without = (Mapper.withContext(ApiError(400, details)) as ErrorResult).errors
        assertEquals(listOf("a", "b"), without.map { it.message })
    }
}
