package datasource

import api.ApiResult
import model.AccountInfo
import model.AccountToken

/** The account requests of the server. */
interface AccountRemoteSource {
    suspend fun fetchSlotInfo(token: String): ApiResult<AccountInfo>
    suspend fun fetchAuthToken(token: String): ApiResult<AccountToken>
}
