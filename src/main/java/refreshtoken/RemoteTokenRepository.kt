/*
 * Fetches a new token pair through the REST dispatcher and maps the reply body into a TokenInfo.
 * Before checking the status, it writes a VALID or EXPIRED marker to the token store, based on a
 * response header.
 */
package refreshtoken

import api.ApiResult
import api.ApiSuccess
import errorcodes.ErrorCodeHolder
import network.rest.BaseRestDispatcher
import retrofit2.HttpException
import token.TokenInfo
import token.TokenPayload
import tokenstore.TokenRepositoryApi
import tokenstore.TokenRepositoryStore

class RemoteTokenRepository(
    private val apiDispatcher: BaseRestDispatcher,
    private val tokenRepositoryStore: TokenRepositoryStore
) : TokenRepositoryApi {

    override suspend fun fetchTokenInfo(accessToken: String, request: RefreshTokenRequestData): ApiResult<TokenInfo> {
        val response = apiDispatcher.executeRequest { api ->
            val response = (api as RefreshTokenApi).refreshToken(accessToken, request)
            // An absent or empty header gives "VALID"; any non-empty value gives "EXPIRED". The
            // marker is saved before the success check, so failed replies also overwrite it.
            val header = response.headers()[ErrorCodeHolder.TOKEN.headerKey]
            val userName = if (header.isNullOrEmpty()) "VALID" else "EXPIRED"
            tokenRepositoryStore.saveUserName(userName = userName)
            // A non-2xx reply has no body: the dispatcher turns the HttpException into its ApiError.
            if (!response.isSuccessful) throw HttpException(response)
            // Reached only for a successful reply, where the body is asserted non-null.
            ApiSuccess(toTokenRecord(response.body()!!))
        }
        return response
    }

    /**
     * Copies only the access and refresh tokens from the payload.
     */
    private fun toTokenRecord(it: TokenPayload): TokenInfo {
        return TokenInfo(
            accessToken = it.accessToken(),
            refreshToken = it.refreshToken()
        )
    }

}
