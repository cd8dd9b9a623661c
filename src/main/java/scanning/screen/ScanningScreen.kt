/*
 * Shows an antivirus scan while it runs and after it ends. ScanningScreen collects the view
 * model's flows, sums the threat counts, and hands plain values and callbacks to
 * ScanningScreenInternal, which draws them. ThreadDetectedPlate is a separate plate showing the
 * count with a removal button. Cancelling opens a confirm dialog through the view model; only its
 * Yes path can write STOPPING through the gateway. Retry relaunches scanStartCoroutine. The status
 * column, snackbar and threats plate hang off the lowest button: retry when it shows, otherwise
 * stop.
 */
package scanning.screen

import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.flow.first
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.remember
import androidx.constraintlayout.compose.ConstraintLayout
import app.ui.interactive.CustomRippleButton
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import antivirus.AntivirusGateway
import antivirusapi.AntivirusRootNavigationApi
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import app.network.NetworkUtils
import app.navigation2.FeatureNavigatorViewModel
import app.scan.ScanState
import app.scanner.api.UploadStatus
import app.theme4.Dimens
import app.theme4.UpdateSnackbar
import app.theme4.SnackbarState
import app.ui.interactive.RectangularButton
import com.ralvidor.connect.R
import kotlinx.coroutines.launch
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import theme.AppTheme
import unnamed.BodyText
import unnamed.HeadlineText

/** The threats found so far, with the way to the threats list. */
@Composable
internal fun ThreadDetectedPlate(count: Int, appTheme: AppTheme, modifier: Modifier, onAction: () -> Unit) {
    Column(modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // The count is turned into a string before it fills the title's placeholder.
        HeadlineText(
            text = stringResource(R.string.threatsDetectedTitle, count.toString()),
            color = colorResource(appTheme.primaryTextColor),
            textAlign = TextAlign.Center,
        )
        RectangularButton(
            text = stringResource(R.string.text_reomve_virus),
            theme = appTheme,
            textColor = Color.White,
            modifier = Modifier.fillMaxWidth().padding(top = Dimens.itemSpacing),
            clickAction = onAction,
        )
    }
}

/**
 * The scan under way (started by the antivirus holder, by [scanStartCoroutine], or here for the
 * picked apps when [isCustom]): how far it got,
 * the threats found, the outcome; the threats open the root graph's threats list.
 */
@Composable
fun ScanningScreen(
    viewModel: ScanningViewModel = koinViewModel(),
    rootNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"), key = "root"),
    rootRoutes: AntivirusRootNavigationApi = koinInject(),
    antivirusGateway: AntivirusGateway = koinInject(),
    networkUtils: NetworkUtils = koinInject(),
    theme: AppTheme = LocalAppTheme.current,
    isCustom: Boolean = false,
) {
    val context = LocalContext.current
    // The scan of the apps picked in the scan options (the picker stored them) starts here.
    LaunchedEffect(isCustom) {
        // Because isCustom keys the effect, the scan starts once when the screen enters
        // composition with true, not on every recomposition. first() reads the stored app paths a
        // single time.
        if (isCustom) antivirusGateway.startScan(antivirusGateway.getCheckedAppPaths().first())
    }
    // Work launched in this scope is cancelled when the screen leaves composition; the STOPPING
    // save and the retry both run here.
    val coroutineScope = rememberCoroutineScope()
    val scanState by viewModel.scanState.collectAsStateWithLifecycle()
    val progress by viewModel.updateState.collectAsStateWithLifecycle()
    val threats by viewModel.threatsState.collectAsStateWithLifecycle()
    val threatsList by viewModel.threatsList.collectAsStateWithLifecycle()
    val uploadStatus by viewModel.popupState.collectAsStateWithLifecycle()
    val snackbarState by viewModel.snackbarState.collectAsStateWithLifecycle()
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    // threats is a pair of counts that are added together; for example (2, 1) gives 3, and null
    // gives 0.
    val threatCount = threats?.let { it.first + it.second } ?: 0

    UpdateSnackbar(snackbarState, viewModel)
    AppDialog(dialogState)

    // An upload status of UPLOAD_FAILURE becomes the body's updateFailed flag. On cancel, the view
    // model is told about the click and the shown popup before the dialog state is set.
    ScanningScreenInternal(
        theme, scanState, progress, threatCount, threatsList, uploadStatus == UploadStatus.UPLOAD_FAILURE, snackbarState,
        onRemoveVirus = {
            viewModel.launchDetailsLoad()
            rootNavigator.navigate(rootRoutes.removeVirusRoute().route())
        },
        onCancelScan = {
            viewModel.onCancelScanningClicked()
            viewModel.onScanningCancelPopupShown()
            viewModel.showDialog(
                DialogState(
                    show = true,
                    dialogType = DialogType.CANCEL_SCAN,
                    onPositiveAction = {
                        viewModel.hideDialog()
                        viewModel.onCancelScanningYesClicked(null, threatCount)
                        // A scan that ended while the dialog was open keeps its end.
                        if (scanState != ScanState.COMPLETED && scanState != ScanState.NOT_COMPLETED) {
                            // scanState is a delegated local, so the check above reads its current
                            // value when Yes is tapped, not the value from when the dialog opened.
                            coroutineScope.launch { antivirusGateway.saveScanState(ScanState.STOPPING) }
                        }
                    },
                    onNegativeAction = {
                        viewModel.hideDialog()
                        viewModel.onScanningCancelNoClicked()
                    },
                    onDismissAction = { viewModel.hideDialog() },
                ),
            )
        },
        onTryAgain = {
            viewModel.onUpdateFailedTryAgainClicked()
            coroutineScope.launch { scanStartCoroutine(networkUtils, viewModel, context, antivirusGateway) }
        },
    )
}

/**
 * The scanning screen's body: the scan's state, its progress (item index and count), the threats
 * found, whether the definitions' update failed, and the snackbar, from the states handed in.
 */
@Composable
fun ScanningScreenInternal(
    theme: AppTheme,
    scanState: ScanState?,
    progress: Pair<Int, Int>?,
    threatCount: Int,
    threatsDetected: List<*>?,
    updateFailed: Boolean,
    snackbarState: SnackbarState,
    onRemoveVirus: () -> Unit,
    onCancelScan: () -> Unit,
    onTryAgain: () -> Unit,
) {
    // Both ending states count as done. A stopped scan (NOT_COMPLETED) therefore hides the
    // progress and the retry button just as a completed one does.
    val done = scanState == ScanState.COMPLETED || scanState == ScanState.NOT_COMPLETED
    // The button under the scan stops it while it runs; the threats' plate and the snackbar sit
    // above it, or above the update's retry when that shows.
    val retryShown = updateFailed && !done
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor))
            .systemBarsPadding()
            .padding(Dimens.screenPadding),
    ) {
        // The stop button's constraints come from the scan state, with null treated as INIT_SCAN;
        // remember(scanState) rebuilds them only when that state changes.
        val (status, snackbar, threatsPlate, retry, stop) = createRefs()
        // While retry shows, the status column and snackbar attach to it; otherwise they attach to
        // stop. remember(anchor) rebuilds their constraints when the anchor switches.
        val anchor = if (retryShown) retry else stop
        Column(
            modifier = Modifier.constrainAs(status, remember(anchor) { ConstrainTwoEdges(anchor) }),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
        ) {
            // The branches are tried in order. While the scan runs the title always reads
            // scanning; after it ends, found threats win over "stopped". For example, a stopped
            // scan with 2 threats shows threats_detected.
            HeadlineText(
                text = stringResource(
                    when {
                        !done -> R.string.products_state_scanning
                        threatCount > 0 -> R.string.threats_detected
                        scanState == ScanState.NOT_COMPLETED -> R.string.scan_stopped_title
                        else -> R.string.no_threats_found_title
                    }
                ),
                color = colorResource(theme.primaryTextColor),
                textAlign = TextAlign.Center,
            )
            // Progress shows only while running and with a positive size. For example, (3, 40)
            // prints "3 / 40", while (0, 0) prints nothing.
            progress?.takeIf { !done && it.second > 0 }?.let { (index, size) ->
                BodyText(text = "$index / $size", color = colorResource(theme.secondaryTextColor), textAlign = TextAlign.Center)
            }
            // Only a completed scan with no threats gets the description; a stopped scan with none
            // shows scan_stopped_title alone.
            if (scanState == ScanState.COMPLETED && threatCount == 0) {
                BodyText(
                    text = stringResource(R.string.no_threats_found_description),
                    color = colorResource(theme.secondaryTextColor),
                    textAlign = TextAlign.Center,
                )
            }
        }
        // The snackbar slides in and out above the current anchor button and is drawn by
        // AnimatedVisibilityContent.
        AnimatedVisibility(
            visible = snackbarState.show,
            modifier = Modifier.constrainAs(snackbar, remember(anchor) { ConstrainEndToAnchor(anchor) }),
            enter = slideIn(initialOffset = SnackbarSlideInOffset),
            exit = slideOut(targetOffset = SnackbarSlideOutOffset),
        ) {
            AnimatedVisibilityContent(snackbarState, theme).content(this)
        }
        // The plate stays visible for any positive count. Its constraints switch between retry and
        // stop with retryShown and are rebuilt only when that flag changes.
        AnimatedVisibility(
            visible = threatCount > 0,
            modifier = Modifier.constrainAs(threatsPlate, remember(retryShown) { ConstrainConditional(retryShown, retry, stop) }),
            enter = slideIn(initialOffset = ThreatsPlateSlideInOffset),
            exit = slideOut(targetOffset = ThreatsPlateSlideOutOffset),
        ) {
            AnimatedScanContent(threatsDetected, theme, onRemoveVirus).content(this)
        }
        // The definitions' update failed: the scan can be started again.
        if (retryShown) {
            // The retry button is placed relative to stop, so the retry-shown layout stacks retry
            // above the stop button.
            RectangularButton(
                text = stringResource(R.string.begin_scanning),
                theme = theme,
                textColor = Color.White,
                modifier = Modifier.fillMaxWidth().constrainAs(retry, remember(stop) { ConstrainStartToAnchor(stop) }),
                clickAction = onTryAgain,
            )
        }
        // While it runs, the scan can be stopped: the scan service stops at its next item.
        CustomRippleButton(
            onClick = onCancelScan,
            modifier = Modifier.constrainAs(stop, remember(scanState) { ConstrainStatusIcon(scanState ?: ScanState.INIT_SCAN) }).padding(Dimens.itemSpacing),
            rippleColor = colorResource(theme.accentColor),
        ) {
            // The button's inner content comes from RippleButtonContent, drawn in this button's
            // scope.
            RippleButtonContent(theme).rippleContent(this)
        }
    }
}
