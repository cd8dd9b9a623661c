package com.google.firebase.analytics

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Stand-in for Firebase Analytics (an analytics service, not rebuilt here): no Firebase project is
 * set up, so the app instance has no id.
 */
class FirebaseAnalytics private constructor() {
    val appInstanceId: Task<String?> get() = Tasks.forResult(null)

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
