/*
 * Defines a settings contract in two halves: observe methods return Flows that a caller collects
 * to follow a value over time, and suspend methods write a value or clear cached data. Readers and
 * writers are matched only by name and type, for example setReadMode with observeReadMode.
 */
package settings3

import app.subscription.model.Subscription
import app.subscription.model.SubscriptionAccount
import kotlinx.coroutines.flow.Flow

interface SettingsStore {
    fun observeBadgeCount(): Flow<Int>
    fun observeTheme(): Flow<SubscriptionAccount>
    fun observeLoggedIn(): Flow<Boolean>
    fun observeConnected(): Flow<Boolean>
    fun observeLoading(): Flow<Boolean>
    fun observeSyncing(): Flow<Boolean>
    fun observeRefreshing(): Flow<Boolean>
    fun observePremium(): Flow<Boolean>
    fun observeAdsEnabled(): Flow<Boolean>
    fun observeDarkMode(): Flow<Boolean>
    fun observeOnboarding(): Flow<Boolean>
    fun observeCacheSize(): Flow<Long>
    fun observeTimestamp(): Flow<Long>
    fun observeSession(): Flow<Subscription>
    fun observeRetryCount(): Flow<Int>
    fun observeReadMode(): Flow<Boolean>
    suspend fun clearCache()
    suspend fun setNotificationsEnabled(enabled: Boolean)
    suspend fun setCompactMode(enabled: Boolean)
    suspend fun setReadMode(enabled: Boolean)
    suspend fun saveSubscription(sub: Subscription)
    /**
     * Unlike the observers, this must be called from a coroutine before its Flow can be collected.
     */
    suspend fun fetchFeatureFlag(): Flow<Boolean>
    suspend fun setLocationEnabled(enabled: Boolean)
    suspend fun setPushEnabled(enabled: Boolean)
    suspend fun setFontSize(size: Int)
    suspend fun setSyncInterval(minutes: Int)
    suspend fun setWifiOnly(enabled: Boolean)
    suspend fun setBiometricEnabled(enabled: Boolean)
    suspend fun setAnalyticsEnabled(enabled: Boolean)
    suspend fun setAutoPlay(enabled: Boolean)
    /**
     * Takes the same SubscriptionAccount type that observeTheme emits.
     */
    suspend fun updateProfile(profile: SubscriptionAccount)

    suspend fun setVibrationEnabled(b: Boolean)
    suspend fun setLastSyncTime(timestamp: Long)
}
