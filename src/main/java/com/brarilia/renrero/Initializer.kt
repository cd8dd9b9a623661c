package com.brarilia.renrero

/**
 * Collects the configurations and the plugins to attach; [build] sets the library up with them.
 */
interface Initializer {
    fun add(builder: Builder): Initializer

    fun attachPlugin(targetCtrlName: String, pluginCtrlName: String): Initializer

    fun build()
}
