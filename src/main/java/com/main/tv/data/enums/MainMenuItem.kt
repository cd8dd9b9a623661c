/*
 * Five main menu entries as plain constants, carrying no extra data.
 */
package com.main.tv.data.enums

enum class MainMenuItem {
    VPN,
    LOCATION,
    MY_ACCOUNT,
    SETTINGS,
    SUBSCRIPTION
}
