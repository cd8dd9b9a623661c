/*
 * Exercises RequestHandler and TokenOperation through small subclasses. Echo parses its request as
 * an Int: an empty string returns an error result, and a non-number throws, which shows how invoke
 * and execute report each outcome. Tokens is a fake TokenGateway with a fixed stored token and a
 * configurable refresh result. Account refuses an empty or "old" token with status 401. Together
 * they let the second test follow stored token, refresh, retry and dispatched error through an
 * ErrorRegistryImpl that has one live listener and one removed listener.
 */
package coroutine.request

import app.error.ApiError
import app.error.AutoConnectRequest
import app.errors.impl.ErrorRegistryImpl
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import client.ErrorCodes
import errors.ErrorDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import token.TokenGateway
import token.TokenOperation

class RequestHandlerTest {
    private class Echo : RequestHandler<String, Int>() {
        override suspend fun handle(request: String): AppResult<Int> =
            if (request.isEmpty()) createError(listOf(ApiError(status = 7))) else createResult(request.toInt())
    }

    @Test
    fun invokeHandsBackTheResultAndTurnsAThrowIntoAnUnknownError() = runBlocking {
        assertEquals(12, (Echo()("12").await() as Success).value)
        assertEquals(7, (Echo()("").await() as ErrorResult).errors.single().status)
        // Calls execute instead of invoke. The resulting error carries the unknown code from
        // ErrorCodes and a message that quotes the request.
        val thrown = Echo().execute("x").await() as ErrorResult
        assertEquals(ErrorCodes.codeUnknown(), thrown.errors.single().code)
        assertTrue(thrown.errors.single().message.contains("\"x\""))
    }

    /**
     * refreshed defaults to token, so Tokens("abc") refreshes to the same value; passing null
     * makes refreshTokenAsync return a 400 error.
     */
    private class Tokens(token: String?, private val refreshed: String? = token) : TokenGateway {
        override val tokenFlow: Flow<String?> = MutableStateFlow(token)
        override suspend fun refreshTokenAsync(accessToken: String): AppResult<String> =
            refreshed?.let(::Success) ?: ErrorResult(listOf(ApiError(status = 400)))
        override suspend fun saveAccessToken(token: String) {}
        override suspend fun saveRefreshToken(token: String) {}
        override suspend fun clearTokens() {}
        override suspend fun saveUserName(userName: String?) {}
        override suspend fun observeTokens(): Flow<String?> = tokenFlow
    }

    private class Account(tokens: TokenGateway, dispatcher: ErrorDispatcher) :
        TokenOperation<AutoConnectRequest, String>(tokens, dispatcher) {
        override suspend fun execute(request: AutoConnectRequest, token: String): AppResult<String> =
            if (token.isEmpty() || token == "old") createError(listOf(ApiError(status = 401))) else createResult(token)
    }

    @Test
    fun tokenOperationGetsTheStoredTokenRefreshesARefusedOneAndDispatchesItsErrorsToListenersStillRegistered() = runBlocking {
        val registry = ErrorRegistryImpl()
        val seen = mutableListOf<List<Int>>()
        val removed = mutableListOf<Int>()
        registry.addErrorListener(object : ErrorDispatcher.ErrorListener {
            override fun onErrors(errors: List<ApiError>) { seen += listOf(errors.map { it.status }) }
        })
        val gone = object : ErrorDispatcher.ErrorListener {
            override fun onErrors(errors: List<ApiError>) { removed += errors.map { it.status } }
        }
        registry.addErrorListener(gone)
        // The listener is removed before any request, so removed must stay empty: dispatch reaches
        // only listeners still registered.
        registry.removeErrorListener(gone)

        assertEquals("abc", (Account(Tokens("abc"), registry)(AutoConnectRequest()).await() as Success).value)
        // A successful result dispatches nothing.
        assertEquals(emptyList<List<Int>>(), seen)
        assertTrue(Account(Tokens(null), registry)(AutoConnectRequest()).await() is ErrorResult)
        assertEquals(listOf(listOf(401)), seen)
        assertEquals(emptyList<Int>(), removed)
        // Dispatching an empty list adds no entry to seen, so listeners are not called for it.
        registry.dispatch(emptyList())
        assertEquals(listOf(listOf(401)), seen)

        // A refused token is refreshed and the request sent once more with the new one; a failed
        // refresh leaves the refusal, which is dispatched.
        assertEquals("new", (Account(Tokens("old", "new"), registry)(AutoConnectRequest()).await() as Success).value)
        // The retry with the refreshed token "new" succeeded, so seen still holds only the first
        // 401.
        assertEquals(listOf(listOf(401)), seen)
        // With the refresh failing, the result carries the original 401 rather than the refresh's
        // 400, and that 401 is dispatched a second time.
        assertEquals(401, (Account(Tokens("old", null), registry)(AutoConnectRequest()).await() as ErrorResult).errors.single().status)
        assertEquals(listOf(listOf(401), listOf(401)), seen)
    }
}
