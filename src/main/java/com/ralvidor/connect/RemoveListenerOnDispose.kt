/*
 * Disposable that, when disposed, passes the held destination listener to the nav controller's z0
 * method.
 */
package com.ralvidor.connect

import f1.k0_2
import androidx.navigation.NavController
import androidx.navigation.NavHostController

class RemoveListenerOnDispose(
    private val navController: NavHostController,
    private val listener: NavController.c_2,
) : k0_2 {
    override fun dispose() {
        navController.z0(listener)
    }
}
