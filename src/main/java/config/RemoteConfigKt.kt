/*
 * Small helpers around Firebase Remote Config: reading a value by key, getting the default
 * instance from an a_2 receiver, and building a k_2 settings object by running a lambda on a fresh
 * builder.
 */
package config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import mq.a_2
import zq.k_2
import zq.l_2

fun FirebaseRemoteConfig.getConfigValue(key: String): l_2 = getValue(key)

val a_2.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()

fun buildConfigSettings(init: k_2.b_2.() -> Unit): k_2 {
    val builder = k_2.b_2()
    builder.init()
    return builder.c()
}
