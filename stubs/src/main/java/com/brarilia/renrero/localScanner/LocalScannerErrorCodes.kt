/*
 * Stand-in for the antivirus engine SDK's scan error codes (the engine is outside code, not
 * here): the codes that the SDK's scan records, its definitions' module and the engine's stand-in use.
 */
package com.brarilia.renrero.localScanner

enum class LocalScannerErrorCodes(val value: Int) {
    OK(0),
    NOT_INITIALIZED(1),
    READ_ERROR(2),
    KEY_NO_KEYFILE(3), KEY_ACCESS_DENIED(4), KEY_INVALID_HEADER(5), KEY_KEYFILE_VERSION(6),
    KEY_NO_LICENSE(7), KEY_FILE_INVALID(8), KEY_RECORD_INVALID(9), KEY_EVAL_VERSION(10),
    KEY_DEMO_VERSION(11), KEY_ILLEGAL_LICENSE(12), KEY_NO_FUP_LICENSE(13), KEY_NO_FUP2_KEYFILE(14),
    KEY_EXPIRED(15), KEY_READ(16), LICENSE_RESTRICTION(17),
    VDF_NOT_FOUND(18), VDF_READ_ERROR(19), VDF_CRC_ERROR(20), VDF_INCONSISTENT_VDF_VERSION(21),
    ENGINE_NOT_FOUND(22), WRONG_RENRERO(23), SELFCHK_PATCHED(24), SELFCHK_FILE_ERR(25),
    SELFCHK_FILE_CRC(26), WRONG_ENGINE_VERSION(27), INTERNAL_ERROR(28);

    companion object {
        fun getByValue(value: Int) = entries.firstOrNull { it.value == value } ?: READ_ERROR
    }
}
