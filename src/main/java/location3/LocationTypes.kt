/*
 * Builds the lookup from a menu type to its display data. Each of five menu entries gets two
 * drawables and two colors, given to MenuData in that order. Every call returns a new mutable map,
 * so a caller that changes its map does not affect maps from other calls.
 */
package location3

import app.res.AntivirusColors
import app.res.DrawableIds
import app.tv.menu.MenuData
import com.main.tv.data.enums.MenuType

abstract class LocationTypes {
    companion object {
        /**
         * Only the five types put below are keys, so looking up any other menu type returns null.
         */
        fun buildTypeMap(): HashMap<MenuType, MenuData> {
            val map = HashMap<MenuType, MenuData>()
            map[MenuType.VPN] = MenuData(
                MenuType.VPN,
                DrawableIds.menuVpn,
                DrawableIds.menuVpnSecondary,
                AntivirusColors.menuPrimary,
                AntivirusColors.menuSecondary
            )
            map[MenuType.LOCATION] = MenuData(
                MenuType.LOCATION,
                DrawableIds.menuLocation,
                DrawableIds.menuLocationSecondary,
                AntivirusColors.menuPrimary,
                AntivirusColors.menuSecondary
            )
            map[MenuType.MY_ACCOUNT] = MenuData(
                MenuType.MY_ACCOUNT,
                DrawableIds.menuMyAccount,
                DrawableIds.menuMyAccountSecondary,
                AntivirusColors.menuPrimary,
                AntivirusColors.menuSecondary
            )
            // Subscription differs from the other entries only in its last color, which is
            // menuHighlight instead of menuSecondary.
            map[MenuType.SUBSCRIPTION] = MenuData(
                MenuType.SUBSCRIPTION,
                DrawableIds.menuSubscription,
                DrawableIds.menuSubscriptionSecondary,
                AntivirusColors.menuPrimary,
                AntivirusColors.menuHighlight
            )
            map[MenuType.SETTINGS] = MenuData(
                MenuType.SETTINGS,
                DrawableIds.menuSettings,
                DrawableIds.menuSettingsSecondary,
                AntivirusColors.menuPrimary,
                AntivirusColors.menuSecondary
            )
            return map
        }
    }
}
