/*
 * Gson response model whose properties map one-to-one to JSON keys, all nullable, so an absent key
 * leaves null instead of failing. Compared with ServerConfig, it reads its address from the ipv4
 * key, adds regionName and regionDescription, and has no domain, apps, enableSplit or
 * adBlockerDns.
 */
package com.alrelin.veepnnew.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * As a data class, it gets value equality, copy and a generated toString covering every property.
 */
@Keep
data class ServerConfigResponseData(
    @SerializedName("username")
    val username: String?,
    @SerializedName("password")
    val password: String?,
    @SerializedName("region")
    val region: String?,
    @SerializedName("regionName")
    val regionName: String?,
    @SerializedName("regionDescription")
    val regionDescription: String?,
    @SerializedName("type")
    val type: Int?,
    @SerializedName("protocol")
    val protocol: String?,
    @SerializedName("port")
    val port: Int?,
    @SerializedName("addresses")
    val addresses: List<String>?,
    @SerializedName("config")
    val config: String?,
    @SerializedName("host")
    val host: String?,
    @SerializedName("encryption")
    val encryption: String?,
    @SerializedName("plugin_tls")
    val plugin_tls: Int?,
    @SerializedName("plugin_path")
    val plugin_path: String?,
    @SerializedName("plugin_host")
    val plugin_host: String?,
    @SerializedName("endpoint")
    val endpoint: String?,
    @SerializedName("ipv4")
    val ipv4: String?,
    @SerializedName("publicKey")
    val publicKey: String?,
    @SerializedName("address")
    val address: String?,
    @SerializedName("dns")
    val dns: List<String>?
)
