/*
 * Runs each AccountApi call inside the dispatcher's executeRequest and unwraps the BaseResponse
 * data. Only the success path is built here, by wrapping that data in ApiSuccess.
 */
package account

import api.ApiResult
import api.ApiSuccess
import datasource.AccountRemoteSource
import model.AccountInfo
import model.AccountToken
import network.rest.BaseRestDispatcher

internal class AccountTokenRemoteSource(
    private val mainDispatcher: BaseRestDispatcher
) : AccountRemoteSource {

    override suspend fun fetchSlotInfo(
        token: String
    ): ApiResult<AccountInfo> {
        // The dispatcher hands over its API untyped, so it is cast to AccountApi; a dispatcher
        // built for another API type would make the cast throw.
        return mainDispatcher
            .executeRequest { api ->
                ApiSuccess((api as AccountApi).getSlotInfo(
                    token = token
                ).data)
            }
    }

    override suspend fun fetchAuthToken(
        token: String
    ): ApiResult<AccountToken> {
        // Same path as fetchSlotInfo, but the body is mapped to AccountToken before it is wrapped.
        return mainDispatcher
            .executeRequest { api ->
                ApiSuccess((api as AccountApi).postAuthToken(
                    token = token
                ).data.toDomain())
            }
    }
}
