package com.ralvidor.connect

import f1.k0_2
import j8.n_2
import j8.z_2

class RemoveListenerOnDispose(
    private val navController: z_2,
    private val listener: n_2.c_2,
) : k0_2 {
    override fun dispose() {
        // Called on disposal with the same listener given to the constructor.
        navController.z0(listener)
    }
}
