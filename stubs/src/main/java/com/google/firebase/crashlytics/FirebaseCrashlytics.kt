// Stand-in for Firebase Crashlytics (the crash reporting service is not rebuilt): the members the
// app calls, keeping the user id and the custom keys in memory; nothing is sent.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    var userId: String = ""
        private set
    val customKeys: MutableMap<String, String> = mutableMapOf()

    fun setUserId(identifier: String) {
        userId = identifier
    }

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
