package tokenstore

import api.ApiResult
import refreshtoken.RefreshTokenRequestData
import token.TokenInfo

/** Asks the server for a new token pair. */
interface TokenRepositoryApi {
    suspend fun fetchTokenInfo(accessToken: String, request: RefreshTokenRequestData): ApiResult<TokenInfo>
}
