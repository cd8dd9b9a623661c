/*
 * Shows the first-scan screen and decides what a tap on its start button does. FirstScanScreen
 * collects dialog, snackbar and storage-permission state as Compose state, builds the tap handler,
 * and passes it with the theme and snackbar state to FirstScanInternal. FirstScanInternal lays out
 * the image, texts, snackbar and button with the constraint objects. A tap either starts the
 * storage-permission flow, with a dialog first on Android 11 and up, or goes to the scanning route
 * once requireNetwork returns true. The permission-result callback reports a grant and then tries
 * the same network-gated navigation, which clears the back stack.
 */
package firstscan

import android.content.Context
import android.os.Build
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import theme.AppTheme
import app.config.isFlavor
import com.obvivik.navigation.InternalAntivirusNavigationApiImpl
import themes.DefaultAppTheme
import app.theme4.Dimens
import app.theme4.UpdateSnackbar
import app.theme4.SnackbarState
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import app.navigation2.FeatureNavigatorViewModel
import locals.LocalAppTheme
import app.network.NetworkUtils
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import app.filepermission.FilePermissionViewModel
import app.filepermission.checkOrRequestPermission
import com.ralvidor.connect.R
import unnamed.BodyText
import unnamed.HeadlineText
import app.settings2.AppFlags
import utils.requireNetwork
import app.ui.interactive.NotificationSnackbar
import app.ui.interactive.RectangularButton

/**
 * Stateless layout: everything it shows comes from its parameters, and the defaults let it be
 * called without any view model.
 */
@Composable
internal fun FirstScanInternal(
    theme: AppTheme = DefaultAppTheme(),
    snackbarState: SnackbarState = SnackbarState(false),
    onStartScan: () -> Unit = {},
) {
    // System-bar padding is applied before the horizontal screen padding, so children stay clear
    // of the bars and also keep the side margin.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor))
            .systemBarsPadding()
            .padding(horizontal = Dimens.screenPadding),
    ) {
        // The button is anchored to the bottom; the content and the snackbar are both stacked
        // above it, so the snackbar overlays the lower part of the content area.
        val (content, button, snackbar) = createRefs()

        Column(
            modifier = Modifier.constrainAs(content, remember(button) { ContentConstraints(button) }),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(theme.firstScanImage),
                contentDescription = "",
                tint = Color.Unspecified,
            )

            Spacer(modifier = Modifier.height(Dimens.screenPadding))

            HeadlineText(
                text = stringResource(R.string.files_scan),
                color = colorResource(theme.primaryTextColor),
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(Dimens.itemSpacing))

            BodyText(
                text = stringResource(R.string.files_scan_obj),
                color = colorResource(theme.secondaryTextColor),
                textAlign = TextAlign.Center,
            )
        }

        // Visibility follows snackbarState.show; the offsets slide the snackbar up from below by
        // its own height and back down when hidden.
        AnimatedVisibility(
            visible = snackbarState.show,
            modifier = Modifier.constrainAs(snackbar, remember(button) { ButtonConstraints(button) }),
            enter = slideIn(initialOffset = SlideInOffset),
            exit = slideOut(targetOffset = SlideOutOffset),
        ) {
            NotificationSnackbar(snackbarState.message, theme)
        }

        // Taps go straight to the onStartScan callback, so all permission and navigation logic
        // stays in the caller.
        RectangularButton(
            text = stringResource(R.string.begin_scanning),
            theme = theme,
            textColor = Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(button, CenteredConstraints),
            clickAction = onStartScan,
        )
    }
}

/**
 * Dependencies default to Koin lookups; the navigator uses the "antivirus" qualifier and key, so
 * this resolves that specific keyed view-model instance.
 */
@Composable
fun FirstScanScreen(
    filePermissions: FilePermissionViewModel = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("antivirus"), key = "antivirus"),
    viewModel: FirstScanViewModel = koinViewModel(),
    networkUtils: NetworkUtils = koinInject(),
    theme: AppTheme = LocalAppTheme.current,
) {
    val ctx = LocalContext.current

    // These values are collected only while the lifecycle is at least STARTED, and each change
    // recomposes the screen.
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    val snackbarState by viewModel.snackbarState.collectAsStateWithLifecycle()
    val storageGranted by filePermissions.permissionGranted().collectAsStateWithLifecycle()
    val permissionRequired by filePermissions.permissionRequired().collectAsStateWithLifecycle()

    // The handler lambda is built once and handed down to the button.
    val onStartScan = remember<() -> Unit> {
        {
            // The click is reported before any branch, so it is recorded even when the permission
            // flow takes over.
            viewModel.onScanClick()
            // The permission flow runs only when access is missing and still required; otherwise
            // the tap moves on to the network check.
            if (!storageGranted && permissionRequired) {
                viewModel.onStoragePermissionRequired()
                // From Android 11 on, the storage permission is explained in a dialog first
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // The positive action sets the requested flag on the same
                    // FilePermissionViewModel that is passed to checkOrRequestPermission below.
                    viewModel.showDialog(
                        DialogState(
                            show = true,
                            dialogType = DialogType.STORAGE_PERMISSION,
                            onPositiveAction = {
                                viewModel.hideDialog()
                                viewModel.onStorageDialogConfirm()
                                filePermissions.setStorageRequested(true)
                            },
                            onNegativeAction = {
                                viewModel.hideDialog()
                                viewModel.onStorageDialogDismiss()
                                if (requireNetwork(networkUtils, viewModel, ctx)) {
                                    // Dismissing goes to the scan without opening settings.
                                    navigateToScan(navigator)
                                }
                            },
                        ),
                    )
                } else {
                    // Below Android 11 (API 30), the request flag is set at once, with no
                    // explanatory dialog.
                    filePermissions.setStorageRequested(true)
                }
            } else if (requireNetwork(networkUtils, viewModel, ctx)) {
                // This direct path navigates without the back-stack clearing used by
                // navigateToScan.
                navigator.navigate(InternalAntivirusNavigationApiImpl.scanningRoute().route())
            }
        }
    }

    // The callback runs for both outcomes: only a grant is reported to the view model, but
    // navigation is tried in either case.
    checkOrRequestPermission(
        filePermissions,
        onReturnPermissionResult = { granted ->
            if (granted) {
                viewModel.onStoragePermissionGranted()
            }
            navigateToScanIfConnected(navigator, networkUtils, ctx, viewModel)
        },
    )

    // The snackbar state and view model are passed here so the snackbar collected above can be
    // updated and shown.
    UpdateSnackbar(snackbarState, viewModel)

    // Draws whatever dialog state the view model currently exposes, including the storage dialog
    // built in onStartScan.
    AppDialog(dialogState)

    val lifecycleState = LocalLifecycleOwner.current.lifecycle.currentStateAsState()

    // Records the time elapsed since the stored timestamp on debug-panel builds
    LaunchedEffect(lifecycleState) {
        if (isFlavor("productionWithDebugPanel") && AppFlags.startTimestamp != 0L) {
            // Timestamps are in milliseconds, so a gap of 2500 ms is stored as 2.5 seconds.
            AppFlags.startupDuration = (System.currentTimeMillis() - AppFlags.startTimestamp) / 1000.0f
            // Zeroing the timestamp makes the check above fail afterwards, so the duration is
            // recorded only once.
            AppFlags.startTimestamp = 0L
        }
    }

    // Hands only plain state and the callback to the stateless layout.
    FirstScanInternal(theme, snackbarState, onStartScan)
}

private fun navigateToScan(navigator: FeatureNavigatorViewModel) {
    navigator.navigate(InternalAntivirusNavigationApiImpl.scanningRoute().route()) {
        // popUpTo(0) with inclusive set clears the existing back stack, so Back from scanning does
        // not return to this screen.
        popUpTo(0) { inclusive = true }
    }
}

private fun navigateToScanIfConnected(
    navigator: FeatureNavigatorViewModel,
    networkUtils: NetworkUtils,
    context: Context,
    viewModel: FirstScanViewModel,
) {
    // When requireNetwork returns false, nothing is navigated.
    if (!requireNetwork(networkUtils, viewModel, context)) {
        return
    }
    navigateToScan(navigator)
}
