/*
 * Loads an account's subscriptions or slot data through the dispatcher. It casts the dispatcher's
 * api to SubscriptionFeaturesApi and maps the four plans (account, antivirus, quaneTro, chatAi)
 * into domain objects wrapped in ApiSuccess.
 */
package subscription.model

import api.ApiResult
import api.ApiSuccess
import network.rest.BaseRestDispatcher
import subscription.SubscriptionFeatures
import subscription.SubscriptionSlots
import subscription.SubscriptionV3
import subscription.toDomain

/**
 * [SubscriptionApi] over the REST dispatcher of [SubscriptionFeaturesApi].
 */
class RemoteSubscriptionApi(private val dispatcher: BaseRestDispatcher) : SubscriptionApi {

    /**
     * The id is sent as the Authorization header value, not as a path or query part.
     */
    override suspend fun load(id: String): ApiResult<SubscriptionFeatures> = dispatcher.executeRequest { api ->
        val data = (api as SubscriptionFeaturesApi).getSubscriptions(id).data
        ApiSuccess(SubscriptionFeatures(data.account.toDomain(), data.antivirus.toDomain(), data.quaneTro.toDomain(), data.chatAi.toDomain()))
    }

    override suspend fun fetchSlots(id: String): ApiResult<SubscriptionSlots> = dispatcher.executeRequest { api ->
        val data = (api as SubscriptionFeaturesApi).getSlots(id).data
        ApiSuccess(SubscriptionSlots(data.account.toDomain(), data.antivirus.toDomain(), data.quaneTro.toDomain(), data.chatAi.toDomain()))
    }

    /**
     * Fields are passed by position, so their order must match the SubscriptionV3 constructor; a
     * missing lastOrder gives order type 0.
     */
    private fun SubscriptionFeatureResponseData.toDomain() = SubscriptionV3(
        id, productId, name, status, statusAutoRenew, gateway, startTime, expiryTime, lastOrder?.type ?: 0, recurring
    )
}
