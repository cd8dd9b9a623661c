package com.ralvidor.connect

import j8.z_2
import app.navigation2.FeatureNavigator

/** Hands the nav controller to the navigator. */
fun startSession(navigator: FeatureNavigator, navController: z_2) {
    navigator.setNavController(navController)
}
