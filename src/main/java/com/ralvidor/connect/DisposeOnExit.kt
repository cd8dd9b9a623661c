/*
 * Disposable whose dispose passes false to the held handle's c method.
 */
package com.ralvidor.connect

import f1.k0_2
import h8.f_2

class DisposeOnExit(private val handle: f_2) : k0_2 {
    override fun dispose() {
        handle.c(false)
    }
}
