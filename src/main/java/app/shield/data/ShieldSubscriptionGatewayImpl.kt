/*
 * Keeps the shield plan, its slot, load status, licence expiry and check times in the injected
 * store, and sends the two network calls to the LicenceServer object. Each stored value has a save
 * method and an observing flow in the store.
 */
package app.shield.data

import app.result2.AppResult
import app.shield.remote.LicenceServer
import kotlinx.coroutines.flow.Flow
import shield.ShieldLicence
import repository.ShieldSubscriptionRepository
import shield.ShieldSubscriptionGateway
import subscription.Slot
import subscription.SubscriptionV3

/** The shield plan and its slot, kept in the shield subscription store. */
class ShieldSubscriptionGatewayImpl(
    private val storage: ShieldSubscriptionRepository,
) : ShieldSubscriptionGateway {
    override suspend fun saveShieldSubscription(subscription: SubscriptionV3) =
        storage.setShieldSubscription(subscription)

    override fun observeShieldSubscription(): Flow<SubscriptionV3?> = storage.observeShieldSubscription()

    override fun observeSlot(): Flow<Slot?> = storage.observeSubscriptionSlot()

    override suspend fun saveShieldSlot(slot: Slot) = storage.setSubscriptionSlot(slot)

    /**
     * The expiry is read from the store's product code entry, the same one that storeLicenceExpiry
     * writes, so the two must change together.
     */
    override fun observeExpiry(): Flow<Long?> = storage.observeProductCode()

    override fun subscriptionStatus(): Flow<Int> = storage.observeShieldLoaded()

    override suspend fun setStatus(status: Int) = storage.setShieldSubscriptionLoaded(status)

    override suspend fun sync() = storage.clear()

    /**
     * This call only fetches. The licence's expiry reaches storage only when a caller passes it to
     * storeLicenceExpiry.
     */
    override suspend fun fetchLicence(token: String): AppResult<ShieldLicence> = LicenceServer.fetchLicence(token)

    override suspend fun storeLicenceExpiry(expiry: Long) = storage.setProductCode(expiry)

    override fun observeLastCheckTime(): Flow<Long?> = storage.observeShieldLicenceTime()

    override suspend fun saveLastCheckTime(time: Long) = storage.setShieldLicenceTime(time)

    override fun lastLicenceUpdate(): Flow<Long?> = storage.observeShieldLicenceUpdateTime()

    override suspend fun refreshSubscription(token: String): AppResult<Unit> = LicenceServer.refreshSubscription(token)
}
