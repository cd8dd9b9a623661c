/*
 * Stand-in for the antivirus engine SDK's scan error codes (the engine is outside code, not
 * here): the codes that the SDK's scan records and the engine's stand-in use.
 */
package com.brarilia.renrero.localScanner

enum class LocalScannerErrorCodes(val value: Int) {
    OK(0),
    NOT_INITIALIZED(1),
    READ_ERROR(2);

    companion object {
        fun getByValue(value: Int) = entries.firstOrNull { it.value == value } ?: READ_ERROR
    }
}
