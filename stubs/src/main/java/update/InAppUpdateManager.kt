package update

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import app.update.AppUpdate

/**
 * Stand-in for the Play Store's in-app update (the store's update service that the app asks
 * whether a newer version must or may be installed). There is no store here: it reports that no
 * update is waiting, and an update started through it ends at once.
 */
class InAppUpdateManager {
    /** Tells [updateAction] whether an in-app update is needed (first value) and whether the check failed. */
    fun register(updateAction: (Boolean?, Boolean?) -> Unit) {
        updateAction(false, null)
    }

    /** Keeps the launcher that an update flow reports to; [onResult] runs when the flow ends. */
    fun setResultListener(resultListener: ActivityResultLauncher<Intent>, onResult: () -> Unit) {
        onResult()
    }

    fun startUpdate(resultListener: ActivityResultLauncher<IntentSenderRequest>, onResult: () -> Unit) {
        onResult()
    }

    /** Whether the store offers a newer version, and whether it must be installed. */
    suspend fun checkUpdate(): AppUpdate = AppUpdate(false, false)
}
