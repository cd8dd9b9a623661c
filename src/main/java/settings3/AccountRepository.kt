/*
 * Declares suspending account and subscription lookups, each returning its outcome wrapped in
 * ApiResult rather than as a bare value.
 */
package settings3

import app.network.model.SimpleMessage
import app.subscription.model.Subscription
import app.subscription.model.SubscriptionAccount
import network.response.ApiResult
import subscription3.SubscriptionData

interface AccountRepository {
    suspend fun fetchSubscription(uuid: String): ApiResult<SubscriptionAccount>
    /**
     * Unlike the other calls, this takes a command string plus SubscriptionData and yields a
     * Subscription.
     */
    suspend fun fetchResource(command: String, fio: SubscriptionData): ApiResult<Subscription>

    suspend fun fetchAccountDetails(id: String): ApiResult<SubscriptionAccount>

    suspend fun fetchAsset(id: String): ApiResult<SimpleMessage>

    suspend fun fetchMedia(id: String): ApiResult<SimpleMessage>
}
