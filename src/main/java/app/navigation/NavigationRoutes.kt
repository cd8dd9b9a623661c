/*
 * Turns a NavigationType into the route string used for navigation, mapping several types onto one
 * shared route.
 */
package app.navigation

import com.constant.NavigationType

abstract class NavigationRoutes {

    companion object {

        @JvmStatic
        fun routeName(launchType: NavigationType): String {
            return when (launchType) {
                NavigationType.SPLASH -> "splash"
                NavigationType.INTRO -> "intro"
                // Route names differ from enum names, for example SIGN_IN gives "login" and
                // SUBSCRIPTIONS gives "sales", so callers must use this function.
                NavigationType.SIGN_IN -> "login"
                NavigationType.SIGN_UP -> "signup"
                NavigationType.CREATE_ACCOUNT_DIALOG -> "create_account"
                NavigationType.RESET_PASSWORD -> "reset_password"
                NavigationType.LOCATION_SCREEN_CLICKED -> "locations"
                NavigationType.SUBSCRIPTIONS -> "sales"
                // Several types share a route here and below, so a route string cannot be mapped
                // back to one NavigationType.
                NavigationType.ACCOUNT, NavigationType.UPGRADE_MY_ACCOUNT -> "my_account"
                NavigationType.SETTINGS, NavigationType.BUY_SUBSCRIPTION_SETTING, NavigationType
                    .UPGRADE_SUBSCRIPTION_SETTING -> "settings"

                NavigationType.VPN_SETTINGS -> "vpn_settings"
                // The main screen and the upgrade subscription dialog both open the "vpn" route.
                NavigationType.MAIN, NavigationType.UPGRADE_SUBSCRIPTION_DIALOG -> "vpn"
                NavigationType.PUSH_NOTIFICATION -> "notification"
                NavigationType.HELP -> "help_screen"

                NavigationType.FIRST_SCAN_SCREEN ->"antivirus_initial_screen"

                NavigationType.SHIELD_SCAN_SCREEN, NavigationType.SCAN_SCREEN -> "antivirus_scan_screen"

                NavigationType.ANTIVIRUS_SETTINGS_SCREEN ->"antivirus_screen"

                NavigationType.FORCE_LOG_OUT -> "force_logout"
                NavigationType.EMPTY -> "empty_nav_type"
                // EMPTY and NULL get their own non-empty routes, distinct from the empty string.
                NavigationType.NULL -> "null_nav_type"
                // Any type not listed falls to the else branch and yields an empty string.
                NavigationType.LTO -> "lto"
                else -> ""
            }
        }
    }
}
