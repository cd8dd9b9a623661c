package com.brarilia.renrero.plugins

/**
 * The certificate whitelist that the avkccert plugin hands out.
 */
interface AVKCCert {
    /** Loads the whitelist file at [path]; false when it cannot be read. */
    fun tryLoadWhiteList(path: String): Boolean
}
