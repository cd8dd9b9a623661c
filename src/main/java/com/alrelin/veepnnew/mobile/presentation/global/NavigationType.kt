/*
 * Lists the six navigation targets, from the intro and main screens to a create-account dialog.
 */
package com.alrelin.veepnnew.mobile.presentation.global

enum class NavigationType {
    INTRO,
    MAIN,
    SUBSCRIPTIONS,
    SIGN_IN,
    SIGN_UP,
    CREATE_ACCOUNT_DIALOG
}
