package gateway

import app.result2.AppResult
import kotlinx.coroutines.flow.Flow
import model.AccountInfo
import model.AccountToken

/** The account's device slots and the one-time token of its web pages. */
interface AccountGateway {
    suspend fun fetchSlotInfo(token: String): AppResult<AccountInfo>
    suspend fun fetchAuthToken(token: String): AppResult<AccountToken>
    suspend fun saveAccountToken(account: AccountInfo)
    fun accountInfo(): Flow<AccountInfo?>
}
