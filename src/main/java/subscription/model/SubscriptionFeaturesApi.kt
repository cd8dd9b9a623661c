package subscription.model

import api.BaseResponse
import retrofit2.http.GET
import retrofit2.http.Header

/**
 * The account's subscriptions, one per product line (VPN account, antivirus, breach alerts, AI chat).
 */
interface SubscriptionFeaturesApi {
    @GET("v3/subscription/")
    suspend fun getSubscriptions(@Header("Authorization") authorization: String): BaseResponse<SubscriptionFeaturesResponseData>

    /** The device slots of the same four plans. */
    @GET("v3/subscription/slots/")
    suspend fun getSlots(@Header("Authorization") authorization: String): BaseResponse<SubscriptionSlotTypesResponseData>
}
