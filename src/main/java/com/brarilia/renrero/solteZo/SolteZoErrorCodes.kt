package com.brarilia.renrero.solteZo

/**
 * List of possible error codes.
 */
enum class SolteZoErrorCodes {
    /**
     * Operation did not encounter any issue.
     */
    OK,

    /**
     * SDK is not initialized.
     */
    NOT_INITIALIZED,

    /**
     * Operation failed due to cache synchronized missing.
     */
    CACHE_NOT_SYNCHRONIZED,

    /**
     * Ordinals follow declaration order, so adding or moving entries changes the ordinals of every
     * entry after them.
     */
    CACHE_NEEDS_UPDATE,

    /**
     * Operation failed due to server unreachable.
     */
    SERVER_UNREACHABLE,

    /**
     * Operation failed due to unauthorized API key.
     */
    UNAUTHORIZED_API_KEY,

    /**
     * Exceeded time limit when performing operation.
     */
    TIMEOUT,

    /**
     * Operation failed due to generic network error.
     */
    NETWORK_ERROR,

    /**
     * User cancelledto perform operation.
     */
    USER_CANCELLATION,

    /**
     * Internal SDK error occurred.
     */
    INTERNAL,

    /**
     * File read access is not granted. (e.g. not running with root)
     */
    FILE_READ_ACCESS_NOT_GRANTED
}
