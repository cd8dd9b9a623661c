package app.filepermission

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The storage permission's request state that [checkOrRequestPermission] works through: whether
 * access is granted, whether a request waits for the user's return from the settings screen, the
 * rationale shown, the settings opened. A screen that needs the access asks for it with
 * [setStorageRequested]: the settings screen for it opens, and the return is checked there.
 */
class FilePermissionViewModel(private val context: Context) : ViewModel() {
    private val startPending = MutableStateFlow(false)
    private val permissionGranted = MutableStateFlow(hasStorageAccess(context))
    private val rationaleShown = MutableStateFlow(false)
    private val settingsOpened = MutableStateFlow(false)
    private val requestHandled = MutableStateFlow(false)

    fun startPending(): StateFlow<Boolean> = startPending
    fun permissionGranted(): StateFlow<Boolean> = permissionGranted
    fun rationaleShown(): StateFlow<Boolean> = rationaleShown
    fun settingsOpened(): StateFlow<Boolean> = settingsOpened
    /** The access is still to be asked for: it is not granted. */
    fun permissionRequired(): StateFlow<Boolean> = requiredState

    private val requiredState = MutableStateFlow(!permissionGranted.value)

    fun setStartPending(pending: Boolean) { startPending.value = pending }
    fun setPermissionGranted(granted: Boolean) {
        permissionGranted.value = granted
        requiredState.value = !granted
    }
    fun setRationaleShown(shown: Boolean) { rationaleShown.value = shown }
    fun markSettingsOpened() { settingsOpened.value = true }
    fun setRequestHandled(handled: Boolean) { requestHandled.value = handled }

    /** Opens the storage access's settings screen; the access is checked when the screen starts again. */
    fun setStorageRequested(requested: Boolean) {
        if (!requested) return
        setStartPending(true)
        context.startActivity(createStorageSettingsIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        markSettingsOpened()
    }
}
