/*
 * Maps short names to layout resource ids. Each value is the generated R.layout id.
 */
package app.core

import com.ralvidor.connect.R

/** The layouts of the view-based dialogs, and of the TV main screen that shows them. */
object DialogLayouts {
    val MESSAGE = R.layout.dialog_message
    val THREE_BUTTONS = R.layout.dialog_message_three_buttons
    /**
     * The id that HomeFragment passes to its base class as its layout.
     */
    val fragment_main = R.layout.fragment_main_tv
    val LOCATION = R.layout.fragment_location_tv
    val LOCATION_LIST = R.layout.fragment_location_list_tv
    val ITEM_LOCATIONS = R.layout.item_locations_tv
    val ITEM_LOCATION = R.layout.item_location_tv
    val fragmentAccount = R.layout.fragment_account_tv
    val fragment_settings = R.layout.fragment_settings_tv
    val CHANGE_PROTOCOL = R.layout.fragment_change_protocol_tv
    val item_change_dialog = R.layout.item_change_dialog_tv
    val SPLIT_TUNNELING = R.layout.fragment_change_split_tunnel_tv
    val item_app_tv = R.layout.item_app_tv
}
