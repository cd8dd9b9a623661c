package app.storage2

import app.error.AuthFailure
import coroutine.request.RequestHandler
import app.preferences.PreferenceStore
import app.result2.AppResult

/**
 * Handler for clearing storages.
 *
 * Clears a subset or all of the app's preference [PreferenceStore] storages based on
 * the provided [StorageKey]s or clear-all flag.
 *
 * @property accountStorage Lazy store for account-related data.
 * @property rememberStorage Lazy store for remember-me data.
 * @property appThemeStorage Lazy store for app theme data.
 * @property languageStorage Lazy store for language preferences.
 * @property locationStorage Lazy store for location data.
 * @property allLocationStorage Lazy store for full location list data.
 * @property rateUsStorage Lazy store for rate-us data.
 * @property analyticsStorage Lazy store for analytics data.
 * @property tokenStorage Lazy store for tokens.
 * @property autoConnectStorage Lazy store for auto-connect state.
 * @property shieldSubscriptionStorage Lazy store for shield subscription data.
 * @property shieldStorage Lazy store for shield data.
 * @property quickSettingsStorage Lazy store for quick settings.
 * @property productsStorage Lazy store for products data.
 */
class SyleVia(
    private val accountStorage: Lazy<PreferenceStore>,
    private val rememberStorage: Lazy<PreferenceStore>,
    private val appThemeStorage: Lazy<PreferenceStore>,
    private val languageStorage: Lazy<PreferenceStore>,
    private val locationStorage: Lazy<PreferenceStore>,
    private val allLocationStorage: Lazy<PreferenceStore>,
    private val rateUsStorage: Lazy<PreferenceStore>,
    private val analyticsStorage: Lazy<PreferenceStore>,
    private val tokenStorage: Lazy<PreferenceStore>,
    private val autoConnectStorage: Lazy<PreferenceStore>,
    private val shieldSubscriptionStorage: Lazy<PreferenceStore>,
    private val shieldStorage: Lazy<PreferenceStore>,
    private val quickSettingsStorage: Lazy<PreferenceStore>,
    private val productsStorage: Lazy<PreferenceStore>,
    private val kinesisStorage: Lazy<PreferenceStore>,
    private val debugPanelStorage: Lazy<PreferenceStore>,
    private val myAccountStorage: Lazy<PreferenceStore>,
    private val introStorage: Lazy<PreferenceStore>,
    private val credentialManagerStorage: Lazy<PreferenceStore>,
    private val breachStorage: Lazy<PreferenceStore>,
    private val aiChatStorage: Lazy<PreferenceStore>,
    private val mockGpsStorage: Lazy<PreferenceStore>,
    private val baseSubscriptionStorage: Lazy<PreferenceStore>,
) : RequestHandler<SyleVia.Request, AuthFailure>() {

    /**
     * Request payload for [SyleVia].
     *
     * @property clearAll When true, all known storages will be cleared.
     * @property storages Explicit list of [StorageKey]s to clear when [clearAll] is false.
     */
    data class Request(
        val clearAll: Boolean,
        val storages: List<StorageKey>
    )

    /**
     * Lazily resolved list of all known preference storages.
     *
     * This list is created on first access and is used for a clear-all operation.
     */
    private val allStorages by lazy {
        // Reading this property resolves every Lazy store at once, so the first clear-all creates
        // all 23 stores. The list is then cached, and later clear-all calls reuse the same
        // instances. Stores are cleared in this list's order.
        mutableListOf(
            accountStorage.value,
            rememberStorage.value,
            appThemeStorage.value,
            languageStorage.value,
            locationStorage.value,
            allLocationStorage.value,
            rateUsStorage.value,
            analyticsStorage.value,
            tokenStorage.value,
            autoConnectStorage.value,
            shieldSubscriptionStorage.value,
            shieldStorage.value,
            quickSettingsStorage.value,
            productsStorage.value,
            kinesisStorage.value,
            debugPanelStorage.value,
            myAccountStorage.value,
            introStorage.value,
            credentialManagerStorage.value,
            breachStorage.value,
            aiChatStorage.value,
            mockGpsStorage.value,
            baseSubscriptionStorage.value,
        )
    }

    /**
     * Entry point for executing the request.
     *
     * @param request Request payload describing which storages to clear.
     * @return The result produced by [syleVia].
     *
     * Example usage:
     * ```kotlin
     * handler.handle(
     *     SyleVia.Request(
     *         clearAll = true,
     *         storages = listOf()
     *     )
     * )
     * ```
     */
    override suspend fun handle(request: Request): AppResult<AuthFailure> {
        // Any Request2 other than SyleVia.Request fails here with ClassCastException before
        // anything is cleared.
        return syleVia(request)
    }

    /**
     * Clears the requested storages based on the request payload.
     *
     * @param req The request containing either the clear-all flag or explicit storage keys.
     * @return A RequestResult created once all storages are cleared.
     *
     * Process:
     * 1) Determine storages based on [Request.clearAll].
     * 2) Clear each storage sequentially.
     * 3) Return the result.
     *
     * Example usage:
     * ```kotlin
     * val result = syleVia(
     *     Request(
     *         clearAll = false,
     *         storages = listOf(StorageKey.ACCOUNT)
     *     )
     * )
     * ```
     */
    protected suspend fun syleVia(req: Request):
            AppResult<AuthFailure> {
        // When clearAll is true the storages list is ignored. When it is false and the list is
        // empty, nothing is cleared but a result is still returned.
        val storagesToClear = if (req.clearAll) {
            allStorages
        } else {
            // A key without a branch below falls to else and is dropped by mapNotNull, so it is
            // skipped without error. A key listed twice clears its store twice. Only the stores
            // named in the request are resolved.
            req.storages.mapNotNull { key ->
                when (key) {
                    // A store added to the constructor needs a branch here and an entry in
                    // allStorages, or one of the two paths leaves it out.
                    StorageKey.ACCOUNT -> accountStorage.value
                    StorageKey.REMEMBER -> rememberStorage.value
                    StorageKey.APP_THEME -> appThemeStorage.value
                    StorageKey.LANGUAGE -> languageStorage.value
                    StorageKey.LOCATION -> locationStorage.value
                    StorageKey.ALL_LOCATION -> allLocationStorage.value
                    StorageKey.RATE_US -> rateUsStorage.value
                    StorageKey.ANALYTICS -> analyticsStorage.value
                    StorageKey.TOKEN -> tokenStorage.value
                    StorageKey.AUTO_CONNECT -> autoConnectStorage.value
                    StorageKey.SHIELD_SUBSCRIPTION -> shieldSubscriptionStorage.value
                    StorageKey.SHIELD -> shieldStorage.value
                    StorageKey.QUICK_SETTINGS -> quickSettingsStorage.value
                    StorageKey.PRODUCTS -> productsStorage.value
                    StorageKey.KINESIS -> kinesisStorage.value
                    StorageKey.DEBUG_PANEL -> debugPanelStorage.value
                    StorageKey.MY_ACCOUNT -> myAccountStorage.value
                    StorageKey.INTRO -> introStorage.value
                    StorageKey.CREDENTIAL_MANAGER -> credentialManagerStorage.value
                    StorageKey.BREACH -> breachStorage.value
                    StorageKey.AI_CHAT -> aiChatStorage.value
                    StorageKey.MOCK_GPS -> mockGpsStorage.value
                    StorageKey.BASE_SUBSCRIPTION -> baseSubscriptionStorage.value
                }
            }
        }

        // Stores are cleared one at a time. If one clear throws, the stores after it keep their
        // data and the exception reaches the caller instead of a result.
        storagesToClear.forEach { it.clear() }

        // Every path, including an empty selection, ends with a result built from AuthFailure().
        return createResult(
            AuthFailure()
        )
    }
}
