package com.brarilia.renrero

/**
 * Builds one configuration (RenreroConfig, LocalScannerConfig, UpdaterConfig, ...) for the
 * [Initializer].
 */
interface Builder {
    fun build(): Any
}
