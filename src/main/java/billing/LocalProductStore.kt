package billing

import kotlinx.coroutines.flow.Flow
import subscription.Slot
import subscription.SubscriptionV3

/**
 * The subscription state kept on the device: the account's subscription and device slot as the
 * server last sent them, whether the trial was used, and the flags of the offers and prompts.
 */
interface LocalProductStore {
    suspend fun setSecondTrial(value: Boolean)
    suspend fun setSubscriptionSlot(slot: Slot)
    suspend fun setSubscriptionAccount(subscription: SubscriptionV3)
    suspend fun setWinbackExpireDate(value: Long)
    suspend fun setWinbackScreenShown(value: Boolean)
    suspend fun setHaveToShowLto(value: Boolean)
    suspend fun setLtoScreenShown(value: Boolean)
    suspend fun setSubscriptionScreenShownAfterOnboarding(value: Boolean)
    suspend fun setHasSuccessfulLogin()
    fun subscriptionAccountFlow(): Flow<SubscriptionV3?>
    fun subscriptionSlotFlow(): Flow<Slot?>
    fun ltoExpireTimeFlow(): Flow<Long?>

    /** The end of the limited-time offer's countdown, in milliseconds. */
    suspend fun setLtoExpireTime(value: Long)
    fun reminderEnabledFlow(): Flow<Boolean>
    suspend fun setReminderEnabled(value: Boolean)
    fun ltoScreenShownFlow(): Flow<Boolean>
    fun haveToShowLtoFlow(): Flow<Boolean>
    fun winbackScreenShownFlow(): Flow<Boolean>
    fun subscriptionScreenShownFlow(): Flow<Boolean>
    fun winbackExpireDateFlow(): Flow<Long?>

    /** Whether the account already used its trial, so another one would be its second. */
    fun secondTrialFlow(): Flow<Boolean>
    suspend fun awaitLoginFlow(): Flow<Boolean>
    fun gracePeriodUpdatePaymentShownFlow(): Flow<Boolean>
    suspend fun setGracePeriodUpdatePaymentShown(value: Boolean)
    fun gracePeriodExpiredFlow(): Flow<Boolean>
    suspend fun setGracePeriodExpiredUpdatePaymentShown(value: Boolean)
    fun switchScreenShownFlow(): Flow<Boolean>
    suspend fun setSwitchScreenShown()
    fun switchAnnualExpireDateFlow(): Flow<Long?>
    suspend fun setSwitchAnnualExpireDate(value: Long)
}
