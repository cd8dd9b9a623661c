/*
 * An immutable list-row model for a location entry. The secondary constructor builds an item with
 * a local icon and with no time, remote icon or VPN location.
 */
package location3

import app.location2.Location2
import com.main.tv.data.enums.LocationActionType

data class LocationItem(
    val id: String?,
    val time: Int?,
    val title: String,
    val icon: Int?,
    val iconRemote: String?,
    val type: LocationActionType,
    val vpnLocation: Location2?
) {
    constructor(id: String?, title: String, icon: Int, type: LocationActionType) : this(
        id = id,
        time = null,
        title = title,
        icon = icon,
        iconRemote = null,
        type = type,
        vpnLocation = null
    )
}
