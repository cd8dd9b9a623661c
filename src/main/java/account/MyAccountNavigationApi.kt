package account

import l10.NavigationApi

/** The My Account screen's navigation API. */
interface MyAccountNavigationApi : NavigationApi
