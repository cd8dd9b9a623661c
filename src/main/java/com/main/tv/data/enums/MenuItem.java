/*
 * Top-level menu entries of the TV interface.
 */
package com.main.tv.data.enums;

public enum MenuItem {
    VPN,
    LOCATION,
    MY_ACCOUNT,
    SETTINGS,
    SUBSCRIPTION
}
