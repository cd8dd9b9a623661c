package subscription.model

import api.ApiResult
import subscription.SubscriptionFeatures
import subscription.SubscriptionSlots

/**
 * The subscription service's state of an account; [load] takes the account's Authorization
 * header value.
 */
interface SubscriptionApi {
    suspend fun load(id: String): ApiResult<SubscriptionFeatures>
    suspend fun fetchSlots(id: String): ApiResult<SubscriptionSlots>
}
