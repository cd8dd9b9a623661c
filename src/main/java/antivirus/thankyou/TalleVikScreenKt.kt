/*
 * Shows the antivirus thank-you screen and drives its continue button. TalleVikScreen collects the
 * view model's flows and the lifecycle state, and passes only the theme, the snackbar and the
 * continue callback to TalleVikScreenInternal for layout. A tap must pass connectivity and slot
 * checks before checkLicence runs. The resulting licence state then either navigates to the first
 * scan or shows its failure message. Reaching the slot limit opens the out-of-slots dialog, whose
 * support action navigates with the root navigator.
 */
package antivirus.thankyou

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import com.obvivik.navigation.InternalAntivirusNavigationApiImpl
import com.user.api.UserV2
import app.theme4.FullScreenLoader
import app.theme4.Dimens as LayoutDimens
import app.theme4.UpdateSnackbar as SnackbarHandler
import app.theme4.SnackbarState
import app.ui.interactive.NotificationSnackbar
import app.ui.interactive.RectangularButton as PrimaryButton
import app.settings2.reportScreenLoadTime
import app.settings2.screenOpenTimestamp
import themes.DefaultAppTheme
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import app.config.isFlavor
import locals.LocalAppTheme
import app.navigation2.FeatureNavigatorViewModel
import app.network.NetworkUtils
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import app.res.ResourceIds
import webview.api.SupportDialogArgs
import com.ralvidor.connect.R
import theme.AppTheme
import unnamed.BodyText
import unnamed.TitleText

/**
 * Dependencies default from Koin. The two navigators are separate instances picked by qualifier
 * and key: the antivirus one moves through this flow and the root one opens the support
 * destination.
 */
@Composable
fun TalleVikScreen(
    talleVikFlow: FeatureNavigatorViewModel = koinViewModel(qualifier = named("antivirus"), key = "antivirus"),
    rootNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"), key = "root"),
    viewModel: AntivirusThankYouViewModel = koinViewModel(),
    supportDialogArgs: SupportDialogArgs = koinInject(),
    theme: AppTheme = LocalAppTheme.current,
    networkUtils: NetworkUtils = koinInject(),
) {
    val snackbar by viewModel.snackbarState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    val slotInfo by viewModel.slotInfo.collectAsStateWithLifecycle()
    // derivedStateOf recomputes this only when slotInfo changes. It is false while info is null;
    // otherwise it is true once used reaches total, with a missing field counted as 0. For
    // example, used 3 of 3 gives true and used 2 of 3 gives false.
    val slotsLimitReached by remember {
        derivedStateOf {
            val info = slotInfo
            // (The tree's slot has no unlimited plans.)
            info != null && (slotInfo?.used ?: 0) >= (slotInfo?.total ?: 0)
        }
    }
    val licenceState by viewModel.state.collectAsStateWithLifecycle()
    val userState by remember { viewModel.userState }.collectAsStateWithLifecycle()
    val isLoading by viewModel.progressState.collectAsStateWithLifecycle()
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    // Rebuilt whenever slotsLimitReached changes. The click is reported first, so even an offline
    // tap is tracked. After that the first matching branch wins: offline with the limit reached
    // shows only the no-internet snackbar, and checkLicence runs only when online and under the
    // limit.
    val onContinue = remember(slotsLimitReached) {
        {
            viewModel.onTalleVikContinueClicked()
            when {
                !networkUtils.isOnline() -> {
                    viewModel.showSnackbar(
                        SnackbarState(true, context.getString(ResourceIds.no_internet_connection)),
                    )
                }

                slotsLimitReached -> {
                    viewModel.showOutOfSlots(
                        navController = rootNavigator,
                        context = context,
                        supportDialogArgs = supportDialogArgs,
                        user = userState,
                    )
                }

                else -> viewModel.checkLicence()
            }
        }
    }
    // Runs again for each new licence state; Idle does nothing, so only a Continue or Failure
    // result triggers an action.
    LaunchedEffect(licenceState) {
        when (licenceState) {
            // The licence activated: on to the first scan (the graph has no screen of its own for it).
            is ThankYouState.Continue -> {
                talleVikFlow.navigate(InternalAntivirusNavigationApiImpl.firstScanRoute().route())
            }

            is ThankYouState.Failure -> {
                // The explicit cast is needed because a delegated local property cannot be smart
                // cast inside the when branch.
                viewModel.showSnackbar(
                    SnackbarState(true, (licenceState as ThankYouState.Failure).message),
                )
            }

            is ThankYouState.Idle -> Unit
        }
    }
    SnackbarHandler(snackbar, viewModel)
    // Apart from the tap path, this shows the dialog on its own each time the flag turns true, for
    // example when slot info that is already at the limit arrives. Turning false does nothing.
    LaunchedEffect(slotsLimitReached) {
        if (slotsLimitReached) {
            viewModel.showOutOfSlots(
                navController = rootNavigator,
                context = context,
                supportDialogArgs = supportDialogArgs,
                user = userState,
            )
        }
    }
    AppDialog(dialogState)
    // Keyed on both values, so the check repeats when either changes. A report is made only after
    // the licence state has left Idle and the screen is at least RESUMED.
    LaunchedEffect(lifecycleState, licenceState) {
        if (licenceState == ThankYouState.Idle) {
            return@LaunchedEffect
        }
        if (!lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
            return@LaunchedEffect
        }
        // Debug-panel builds: store the seconds elapsed since the recorded start time, then reset it
        if (isFlavor("productionWithDebugPanel") && screenOpenTimestamp != 0L) {
            // Example: a timestamp of 10000 ms read at 12500 ms reports 2.5. Resetting it to 0
            // stops later passes from reporting again until the timestamp is set anew.
            reportScreenLoadTime((System.currentTimeMillis() - screenOpenTimestamp) / 1000f)
            screenOpenTimestamp = 0L
        }
    }
    TalleVikScreenInternal(
        theme = theme,
        snackbar = snackbar,
        onContinue = onContinue,
    )
    if (isLoading) {
        FullScreenLoader()
    }
}

/**
 * Counts each showing first, whether it comes from a tap or from the slot-limit effect. Confirm
 * and dismiss only close the dialog. The negative action also records the manage-devices click and
 * opens a support destination with a localized title and subtitle and logs requested; hasUser is
 * true only when a user was passed.
 */
private fun AntivirusThankYouViewModel.showOutOfSlots(
    navController: FeatureNavigatorViewModel,
    context: Context,
    supportDialogArgs: SupportDialogArgs,
    user: UserV2?,
) {
    trackOutOfSlotsShown()
    showDialog(
        DialogState(
            show = true,
            dialogType = DialogType.SHIELD_OUT_OF_SLOTS,
            onPositiveAction = { dismissDialog() },
            onNegativeAction = {
                dismissDialog()
                onManageDevicesClicked()
                navController.navigate(
                    supportDialogArgs.createDestination(
                        title = context.getString(R.string.out_of_slots_support_title),
                        message = context.getString(R.string.out_of_slots_support_subtitle),
                        hasUser = user != null,
                        sendLogs = true,
                    ).route(),
                )
            },
            onDismissAction = { dismissDialog() },
        ),
    )
}

@Composable
fun TalleVikScreenInternal(
    theme: AppTheme = DefaultAppTheme(),
    snackbar: SnackbarState = SnackbarState(false),
    onContinue: () -> Unit = {},
) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor))
            .systemBarsPadding()
            .padding(horizontal = LayoutDimens.screenPadding),
    ) {
        // The refs form a chain from the bottom up: the button sits at the parent's bottom, the
        // snackbar spacing12 above the button, and the content is centered between the parent's
        // top and the snackbar.
        val (content, snackbarRef, button) = createRefs()
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.constrainAs(content, remember(snackbarRef) { TalleVikTopConstraint(snackbarRef) }),
        ) {
            Image(painter = painterResource(theme.talleVikImage), contentDescription = "")
            Spacer(Modifier.height(LayoutDimens.screenPadding))
            TitleText(
                stringResource(ResourceIds.talleVikTitle),
                colorResource(theme.titleColor),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(LayoutDimens.spacing12))
            BodyText(
                stringResource(ResourceIds.talleVikDescription),
                colorResource(theme.descriptionColor),
                textAlign = TextAlign.Center,
            )
        }
        // Driven by snackbar.show, the snackbar enters by sliding up from its own height below and
        // leaves by sliding down the same distance.
        AnimatedVisibility(
            visible = snackbar.show,
            enter = slideIn(initialOffset = remember { TalleVikStartOffset }),
            exit = slideOut(targetOffset = remember { TalleVikEndOffset }),
            modifier = Modifier.constrainAs(snackbarRef, remember(button) { TalleVikTextConstraint(button) }),
        ) {
            NotificationSnackbar(snackbar.message, theme)
        }
        // The button's constraint is a singleton object, so its remember needs no key; taps call
        // onContinue.
        PrimaryButton(
            stringResource(ResourceIds.talleVikButton),
            theme,
            textColor = Color.White,
            modifier = Modifier.constrainAs(button, remember { TalleVikEndConstraint }),
            clickAction = onContinue,
        )
    }
}
