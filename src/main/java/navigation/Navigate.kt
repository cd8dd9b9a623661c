package navigation

import app.navigation2.FeatureNavigator

/** Sends [navigator] to [route], as the help screen calls it. */
fun navigate(navigator: FeatureNavigator, route: Any?) = navigator.navigate(route)
