/*
 * Decides whether the app can use shared storage and drives the request for it. From API 30,
 * access means the all-files manager flag, which is granted on a system settings screen. Below 30,
 * it means both runtime storage permissions. checkOrRequestPermission reads four view-model flags
 * as lifecycle-aware state, resolves once on first composition, rechecks access on each ON_START
 * while a start is pending, and resolves fully again whenever the granted flag becomes true.
 * Results go both into the view model setters and back to the caller through
 * onReturnPermissionResult.
 */
package app.filepermission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.rememberMultiplePermissionsState

/**
 * These helpers read a collected state's current value, so a read inside an effect or observer
 * sees the value at that moment, not at composition.
 */
private fun isStartPending(state: State<Boolean>): Boolean {
    return state.value
}

private fun isPermissionGranted(state: State<Boolean>): Boolean {
    return state.value
}

private fun isRationaleShown(state: State<Boolean>): Boolean {
    return state.value
}

private fun isSettingsOpened(state: State<Boolean>): Boolean {
    return state.value
}

/**
 * An empty list gives true, since all holds for no elements.
 */
fun hasAllPermissions(context: Context, permissions: List<String>): Boolean {
    return permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
}

/**
 * From 30 up, only the manager flag counts and the runtime permissions are ignored; below 30, both
 * read and write must be granted.
 */
fun hasStorageAccess(context: Context): Boolean {
    return (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) ||
            (Build.VERSION.SDK_INT < 30 && hasAllPermissions(
                context,
                listOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ))
}

/**
 * Both branches target this app's own package through a "package" URI. On 30 and up it opens the
 * per-app all-files access toggle; below that, the app details page where runtime permissions can
 * be changed.
 */
fun createStorageSettingsIntent(context: Context): Intent {
    return if (Build.VERSION.SDK_INT >= 30) {
        Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
            data = Uri.fromParts("package", context.packageName, null)
        }
    } else {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
        }
    }
}


@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun checkOrRequestPermission(
    filePermissionViewModel: FilePermissionViewModel,
    onRationaleDismiss: (() -> Unit)? = null,
    onReturnPermissionResult: (Boolean) -> Unit,
) {
    // Collected with the lifecycle, so these values update only while the lifecycle is at least
    // STARTED.
    val startPending = filePermissionViewModel.startPending().collectAsStateWithLifecycle()
    val permissionGranted = filePermissionViewModel.permissionGranted().collectAsStateWithLifecycle()
    val rationaleShown = filePermissionViewModel.rationaleShown().collectAsStateWithLifecycle()
    val settingsOpened = filePermissionViewModel.settingsOpened().collectAsStateWithLifecycle()

    val lifecycleOwner = LocalLifecycleOwner.current.lifecycle
    val context = LocalContext.current
    val permissions = listOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    // Runs when the system dialog returns; both permissions must be present and true, and a
    // missing key counts as denied.
    val multiplePermissionsState = rememberMultiplePermissionsState(permissions) { result ->
        if (result[Manifest.permission.WRITE_EXTERNAL_STORAGE] == true &&
            result[Manifest.permission.READ_EXTERNAL_STORAGE] == true
        ) {
            filePermissionViewModel.setPermissionGranted(true)
            onReturnPermissionResult(true)
        } else {
            onReturnPermissionResult(false)
            filePermissionViewModel.setPermissionGranted(false)
        }
    }

    // Runs once on entering composition with only the permission state, so every callback is a
    // no-op. On 30 and up it just reports the manager flag. Below 30 it returns false unless both
    // are already granted, because granted is null and the when falls to the else branch.
    LaunchedEffect(Unit) {
        val success = resolveStoragePermission(multiplePermissionsState)
        filePermissionViewModel.setPermissionGranted(success)
    }

    // Keyed on the lifecycle, so the observer is swapped if the owner changes and removed when
    // this leaves composition.
    DisposableEffect(lifecycleOwner) {
        // ON_START also fires on return from the settings screen. hasStorageAccess is used rather
        // than the permission state so the manager flag counts on 30 and up.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START && isStartPending(startPending)) {
                val success = hasStorageAccess(context)
                if (success) {
                    filePermissionViewModel.setPermissionGranted(true)
                    onReturnPermissionResult(true)
                } else {
                    onReturnPermissionResult(false)
                    filePermissionViewModel.setPermissionGranted(false)
                }
            }
        }
        lifecycleOwner.addObserver(observer)
        onDispose { lifecycleOwner.removeObserver(observer) }
    }

    // The effect restarts each time the granted flag changes, but the body acts only when the flag
    // is true.
    LaunchedEffect(isPermissionGranted(permissionGranted)) {
        if (isPermissionGranted(permissionGranted)) {
            // Here granted is always true, so below 30 a missing grant either launches the system
            // dialog or, when no rationale is due after a rationale or settings visit, calls
            // onDismiss. Example: after a second denial with no rationale due and rationaleShown
            // true, it dismisses.
            resolveStoragePermission(
                permissionState = multiplePermissionsState,
                granted = isPermissionGranted(permissionGranted),
                rationaleShown = isRationaleShown(rationaleShown),
                settingsOpened = isSettingsOpened(settingsOpened),
                onRationaleChoice = { showRationale ->
                    filePermissionViewModel.setRationaleShown(showRationale)
                    filePermissionViewModel.setStartPending(false)
                },
                onOpenSettings = {
                    ContextCompat.startActivity(
                        context,
                        createStorageSettingsIntent(context),
                        null
                    )
                    filePermissionViewModel.markSettingsOpened()
                },
                onAllow = {
                    filePermissionViewModel.setPermissionGranted(true)
                    onReturnPermissionResult(true)
                },
                onDeny = {
                    filePermissionViewModel.setPermissionGranted(false)
                    onReturnPermissionResult(false)
                },
                onDismiss = {
                    if (onRationaleDismiss != null) {
                        // A caller-supplied handler replaces the default denial report.
                        onRationaleDismiss()
                    } else {
                        filePermissionViewModel.setPermissionGranted(false)
                        onReturnPermissionResult(false)
                    }
                }
            )
            // Runs as soon as resolution returns, before any launched dialog or opened settings
            // screen has answered.
            filePermissionViewModel.setRequestHandled(false)
        }
    }
}

@OptIn(ExperimentalPermissionsApi::class)
private fun resolveStoragePermission(
    permissionState: MultiplePermissionsState,
    granted: Boolean? = null,
    rationaleShown: Boolean? = null,
    settingsOpened: Boolean? = null,
    onRationaleChoice: ((Boolean) -> Unit)? = null,
    onOpenSettings: () -> Unit = {},
    onAllow: () -> Unit = {},
    onDeny: () -> Unit = {},
    onDismiss: () -> Unit = {}
): Boolean {
    // From 30 up, the runtime permission state is never consulted.
    return if (Build.VERSION.SDK_INT >= 30) {
        if (Environment.isExternalStorageManager()) {
            onAllow()
            true
        } else {
            onOpenSettings()
            false
        }
    } else {
        if (permissionState.allPermissionsGranted) {
            onAllow()
            true
        } else {
            when {
                // No rationale is due, but a rationale was already shown or settings were opened
                !permissionState.shouldShowRationale && (rationaleShown == true || settingsOpened == true) -> {
                    onDismiss()
                }
                // Reached on a first request or when a rationale is due.
                granted == true -> {
                    permissionState.launchMultiplePermissionRequest()
                    // After launching, the caller's callback records that no rationale is showing
                    // and clears the pending start.
                    onRationaleChoice?.invoke(false)
                }
                else -> {
                    onDeny()
                }
            }
            // Every non-granted path below 30 returns false whichever callback ran; success
            // arrives later through the dialog callback or the ON_START recheck.
            false
        }
    }
}
