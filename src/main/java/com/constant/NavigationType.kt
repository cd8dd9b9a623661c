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
    CANCEL_FLOW_REASONS_SCREEN_NO_LTO,
    CANCEL_FLOW_FEEDBACK_SCREEN,
    PRODUCT_AI_CHAT,
    PRODUCT_BREACH_ALERT,
    PRODUCT_LOCATION_CHANGER,
    PRODUCT_SHIELD,
    NEW_SIGN_UP_FULLSCREEN,
    NEW_SIGN_UP_DIALOG,
    // The VPN tab's plans sources (main.presentation.PlansSource) and the VPN settings' premium features.
    BANNER,
    DIALOG,
    VPN_FEATURE_CLICKED,
}
