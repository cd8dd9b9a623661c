/*
 * Gathers the string resource ids of the VPN status texts, server types, tile labels and TV texts
 * in one object. Each value is an Int resource id, to be resolved through a Context or
 * stringResource, not the text itself. Callers read them as plain properties, so renaming a
 * resource means changing only this file.
 */
package app.vpn

import com.ralvidor.connect.R

/** The VPN part's strings (res/values/strings_vpn.xml, strings_tile.xml). */
object StringIds {
    val statusConnected = R.string.vpn_status_connected
    val statusConnecting = R.string.vpn_status_connecting
    val statusDisconnected = R.string.vpn_status_disconnected
    val statusDisconnecting = R.string.vpn_status_disconnecting
    val freeServerType = R.string.vpn_server_type_free
    val teamServerType = R.string.vpn_server_type_team
    val temporaryServerType = R.string.vpn_server_type_temporary
    val organizationServerType = R.string.vpn_server_type_organization
    val starlinkServerType = R.string.vpn_server_type_starlink
    val unlimitedServerType = R.string.vpn_server_type_unlimited
    val tileConnecting = R.string.tile_connecting
    val tileConnected = R.string.tile_connected
    val tileDisconnecting = R.string.tile_disconnecting
    val tileDisconnected = R.string.tile_disconnected
    /**
     * The TV entries below keep snake_case names, unlike the entries above.
     */
    val no_location_selected = R.string.tv_no_location_selected
    val url_purchase = R.string.tv_url_purchase
    val url_buy_slots = R.string.tv_url_buy_slots
    val url_manage_devices = R.string.tv_url_manage_devices
}
