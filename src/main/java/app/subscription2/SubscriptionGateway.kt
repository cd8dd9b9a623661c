package app.subscription2

import app.result2.AppResult
import billing.LocalProductStore
import kotlinx.coroutines.flow.Flow

/**
 * The account's subscription: the state kept on the device and the subscription service's
 * calls. Each call takes the account's Authorization header value.
 */
interface SubscriptionGateway : LocalProductStore {

    /** Registers a store purchase with the server, which checks it with the store. */
    suspend fun fetchSubscription(
        authorization: String,
        token: String,
        productId: String,
        appId: String,
        platform: String
    ): AppResult<Unit>

    /** Succeeds while the account has not used its trial. */
    suspend fun getSubscriptionStatus(authorization: String): AppResult<Any?>

    /** Keeps the outcome of the used-trial check: true when the trial was used. */
    suspend fun reportVerification(success: Boolean)

    /**
     * The subscription status that the last check reported (reportVerification's value, which
     * the store keeps as its used-trial flag): true when the check refused.
     */
    fun subscriptionFlow(): Flow<Boolean> = secondTrialFlow()

    /** Frees the device slots that the account's devices hold. */
    suspend fun releaseSlot(authorization: String): AppResult<Any?>

    /** The account's subscription as last stored, null without one. */
    fun currentSubscription() = subscriptionAccountFlow()
}
