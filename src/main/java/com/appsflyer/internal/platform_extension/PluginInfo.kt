/*
 * Holds a Plugin, its version string and optional extra string parameters, empty by default.
 */
package com.appsflyer.internal.platform_extension

data class PluginInfo(
    val plugin: Plugin,
    val version: String,
    val additionalParams: Map<String, String> = emptyMap(),
)
