package com.ralvidor.connect

import androidx.navigation.NavHostController
import app.navigation2.FeatureNavigator

/** Hands the nav controller to the navigator. */
fun startSession(navigator: FeatureNavigator, navController: NavHostController) {
    navigator.setNavController(navController)
}
