package app.storage2

/** The stores that the clear-storage screen lists, one per store that SyleVia clears, in its order. */
enum class StorageKey {
    ACCOUNT, REMEMBER, APP_THEME, LANGUAGE, LOCATION, ALL_LOCATION, RATE_US, ANALYTICS, TOKEN,
    AUTO_CONNECT, SHIELD_SUBSCRIPTION, SHIELD, QUICK_SETTINGS, PRODUCTS, KINESIS, DEBUG_PANEL,
    MY_ACCOUNT, INTRO, CREDENTIAL_MANAGER, BREACH, AI_CHAT, MOCK_GPS, BASE_SUBSCRIPTION,
}
