/*
 * Stand-in for the antivirus engine's native integrity check of the update files (outside code,
 * not rebuilt; the vendor's signing keys are not here): a file passes when it is there, readable
 * and not empty. Checksums and sizes are checked by the SDK's updater itself.
 */
package com.brarilia.renrero.updater.internal

import java.io.File

object SecurityCheck {
    fun checkIntegrity(path: String): Boolean = File(path).let { it.isFile && it.canRead() && it.length() > 0 }
}
