/*
 * Stand-in for the antivirus engine SDK's entry point (the SDK's native scanner engine is outside
 * code, not here): its local scanner controller, called members only. Without the engine no
 * scanner instance is ever made, so stopping and clearing them has nothing to do.
 */
package com.brarilia.renrero

object RenreroLibController {
    val localScannerController = LocalScannerController()

    class LocalScannerController {
        fun stopAll() = Unit
        fun clearInstances() = Unit
    }
}
