package app.subscription2

import app.result2.AppResult
import billing.LocalProductStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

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
     * The subscription status that the last check (getSubscriptionStatus) reported: true while
     * the account has not used its trial, the reverse of the used-trial flag that it keeps.
     */
    fun subscriptionFlow(): Flow<Boolean> = secondTrialFlow().map { !it }

    /** Frees the device slots that the account's devices hold. */
    suspend fun releaseSlot(authorization: String): AppResult<Any?>

    /** The account's subscription as last stored, null without one. */
    fun currentSubscription() = subscriptionAccountFlow()
}
