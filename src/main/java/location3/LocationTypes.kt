package location3

import app.res.AntivirusColors
import app.res.DrawableIds
import app.tv.menu.MenuData
import com.main.tv.data.enums.MenuItem2

abstract class LocationTypes {
    companion object {
        /**
         * Builds a new map on every call, so callers may change it freely. Each key matches the
         * first argument of its MenuData.
         */
        fun buildTypeMap(): HashMap<MenuItem2, MenuData> {
            val map = HashMap<MenuItem2, MenuData>()
            map[MenuItem2.VPN] = MenuData(
                MenuItem2.VPN,
                DrawableIds.menuVpn,
                DrawableIds.menuVpnSecondary,
                AntivirusColors.menuPrimary,
                AntivirusColors.menuSecondary
            )
            map[MenuItem2.LOCATION] = MenuData(
                MenuItem2.LOCATION,
                DrawableIds.menuLocation,
                DrawableIds.menuLocationSecondary,
                AntivirusColors.menuPrimary,
                AntivirusColors.menuSecondary
            )
            map[MenuItem2.MY_ACCOUNT] = MenuData(
                MenuItem2.MY_ACCOUNT,
                DrawableIds.menuMyAccount,
                DrawableIds.menuMyAccountSecondary,
                AntivirusColors.menuPrimary,
                AntivirusColors.menuSecondary
            )
            // Only SUBSCRIPTION uses menuHighlight as its second colour; every other entry uses
            // menuSecondary.
            map[MenuItem2.SUBSCRIPTION] = MenuData(
                MenuItem2.SUBSCRIPTION,
                DrawableIds.menuSubscription,
                DrawableIds.menuSubscriptionSecondary,
                AntivirusColors.menuPrimary,
                AntivirusColors.menuHighlight
            )
            map[MenuItem2.SETTINGS] = MenuData(
                MenuItem2.SETTINGS,
                DrawableIds.menuSettings,
                DrawableIds.menuSettingsSecondary,
                AntivirusColors.menuPrimary,
                AntivirusColors.menuSecondary
            )
            return map
        }
    }
}
