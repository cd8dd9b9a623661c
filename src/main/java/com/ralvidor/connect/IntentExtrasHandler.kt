/*
 * Converts the intent's extras bundle to a map and passes it to the activity's permission handler;
 * an intent without extras causes no call.
 */
package com.ralvidor.connect

import android.content.Intent
import settings.bundleToMap

class IntentExtrasHandler(
    private val intent: Intent,
    private val activity: MainActivity,
) {
    suspend fun handleExtras() {
        if (intent.extras != null) {
            intent.extras?.bundleToMap()?.let { map ->
                MainActivity.getPermissionHandler(activity).compute(map = map)
            }
        }
    }
}
