package com.constant

/**
 * Where a screen was opened from. Screens receive it as a route argument (its name) and report
 * it in analytics; NavigationRoutes maps it to a route name.
 */
enum class NavigationType {
    INTRO,
    MAIN,
    SUBSCRIPTIONS,
    SIGN_IN,
    SIGN_UP,
    CREATE_ACCOUNT_DIALOG,
    SPLASH,
    RESET_PASSWORD,
    LOCATION_SCREEN_CLICKED,
    ACCOUNT,
    UPGRADE_MY_ACCOUNT,
    SETTINGS,
    BUY_SUBSCRIPTION_SETTING,
    UPGRADE_SUBSCRIPTION_SETTING,
    VPN_SETTINGS,
    UPGRADE_SUBSCRIPTION_DIALOG,
    PUSH_NOTIFICATION,
    HELP,
    FIRST_SCAN_SCREEN,
    SHIELD_SCAN_SCREEN,
    SCAN_SCREEN,
    ANTIVIRUS_SETTINGS_SCREEN,
    FORCE_LOG_OUT,
    EMPTY,
    NULL,
    LTO,
    BREACH_ALERT_PREMIUM_SCREEN,
    CANCEL_FLOW_REASONS_SCREEN,
    PRODUCT_AI_CHAT,
    PRODUCT_BREACH_ALERT,
    PRODUCT_LOCATION_CHANGER,
    PRODUCT_SHIELD,
}
