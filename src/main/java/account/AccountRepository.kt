/*
 * Puts the remote source and local store behind AccountGateway. Fetches go to the remote source,
 * and their ApiResult is turned into an AppResult by the inherited mapResponseWithContext. Saving
 * and observing account info go straight to the store with no mapping.
 */
package account

import api.ApiResult
import api.response.ApiResultMapper
import app.result2.AppResult
import datasource.AccountRemoteSource
import datasource.AccountStore
import gateway.AccountGateway
import model.AccountInfo
import model.AccountToken
import kotlinx.coroutines.flow.Flow

internal class AccountRepository(
    private val repositoryApi: AccountRemoteSource,
    private val repositoryStore: AccountStore
) : ApiResultMapper(), AccountGateway {

    override suspend fun fetchSlotInfo(
        token: String
    ): AppResult<AccountInfo> {
        val response: ApiResult<AccountInfo> =
            repositoryApi.fetchSlotInfo(
                token = token
            )

        return mapResponseWithContext(
            response
        )
    }

    override suspend fun fetchAuthToken(
        token: String
    ): AppResult<AccountToken> {
        val response: ApiResult<AccountToken> =
            repositoryApi.fetchAuthToken(
                token = token
            )

        return mapResponseWithContext(
            response
        )
    }

    /**
     * Persists the whole AccountInfo through the store's slots-info entry, the same entry that
     * accountInfo() reads back as a Flow.
     */
    override suspend fun saveAccountToken(
        account: AccountInfo
    ) {
        repositoryStore.saveSlotsInfo(
            slotsInfo = account
        )
    }

    override fun accountInfo(): Flow<AccountInfo?> = repositoryStore.slotsInfo()
}
