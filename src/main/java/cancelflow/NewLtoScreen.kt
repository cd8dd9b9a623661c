/*
 * Shows the cancel flow's discount offer and reacts to the purchase that the offer starts.
 * NewLtoScreen reads LtoOfferViewModel's offer, payment result, dialog, progress, one-off events
 * and snackbar, and runs two effects on them. It passes the offer and two callbacks to
 * NewLtoScreenInternal, which only draws the old and new prices, an optional message and two
 * buttons. Claiming logs the click and launches the purchase on the current activity; the payment
 * result then decides where the screen goes. Declining logs the click and moves to the third
 * cancel step with the same navType.
 */
package cancelflow

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.dialog.AppDialog
import app.navigation2.FeatureNavigatorViewModel
import app.settings2.background
import app.theme4.Dimens.dp16
import app.theme4.Dimens.dp8
import app.theme4.Dimens.screenPadding
import app.theme4.Dimens.sectionSpacing
import app.theme4.FullScreenLoader
import app.theme4.SnackbarState
import app.ui.interactive.RectangularButton
import auth2.RefreshResult
import com.constant.NavigationType
import com.ralvidor.connect.R
import feature.BottomBarHolderApi
import locals.LocalAppFontFamily
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import oz.CancelFlowRouteProvider
import theme.AppTheme

/**
 * The cancel flow's discount offer, after a reason that it answers: the catalogue's plan at its
 * discount instead of cancelling. Taking it buys the plan; declining goes on to the feedback step.
 */
@Composable
fun NewLtoScreen(
    navType: NavigationType,
    theme: AppTheme = LocalAppTheme.current,
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    routes: CancelFlowRouteProvider = koinInject(),
    bottomBar: BottomBarHolderApi = koinInject(),
    viewModel: LtoOfferViewModel = koinViewModel(),
) {
    val context = LocalContext.current
    // Nullable: when there is no activity, the purchase and its retry are skipped.
    val activity = LocalActivity.current
    val offer by viewModel.uiState
    val payment by viewModel.getPaymentState()
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    val isLoading by viewModel.progressState.collectAsStateWithLifecycle()
    // Starts at null, so the effect below does nothing until the first event arrives.
    val errorAction by viewModel.getEvents().collectAsStateWithLifecycle(null)
    val snackbar by viewModel.snackbarState.collectAsStateWithLifecycle()

    // A plan changed ends the flow on the main screen; a failed registration shows the error.
    LaunchedEffect(payment) {
        // The effect restarts each time payment changes; Loading changes nothing, so any progress
        // already shown stays up until Failure or Success arrives.
        when (payment) {
            is RefreshResult.Loading -> Unit
            is RefreshResult.Failure -> {
                // Both results call hideProgress first; the Failure path then shows the generic
                // error using the screen's context.
                viewModel.hideProgress()
                viewModel.showGenericError(context)
            }
            is RefreshResult.Success -> {
                viewModel.hideProgress()
                navigator.navigate(bottomBar.createBottomBar().route()) { popUpTo(0) { inclusive = true } }
            }
        }
    }
    // The failed-payment sheet's retry buys again; the action is then cleared.
    LaunchedEffect(errorAction) {
        if (errorAction == "try again") activity?.let { viewModel.launchPurchase(it) }
        // Any non-null action is cleared, not only a retry. This matters because the effect reruns
        // only when its key changes: two "try again" events in a row would otherwise compare
        // equal, and the second retry would not run.
        if (errorAction != null) viewModel.trySendEvent()
    }

    AppDialog(dialogState)

    // onClaim logs before buying, so the click is counted even when there is no activity to launch
    // the purchase on.
    NewLtoScreenInternal(
        theme = theme,
        content = offer,
        snackbarState = snackbar,
        onClaim = {
            viewModel.onChangePlanClicked()
            activity?.let { viewModel.launchPurchase(it) }
        },
        onDecline = {
            viewModel.onDeclineOfferClicked()
            navigator.navigate(routes.thirdCancelFlowNavType(navType.name).route())
        }
    )

    if (isLoading) {
        FullScreenLoader()
    }
}

/** The offer's body, from the states handed in. */
@Composable
fun NewLtoScreenInternal(
    theme: AppTheme = LocalAppTheme.current,
    content: LtoOfferViewModel.Content,
    snackbarState: SnackbarState = SnackbarState(false),
    onClaim: () -> Unit = {},
    onDecline: () -> Unit = {},
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.backgroundColor())
            .systemBarsPadding()
            .padding(bottom = screenPadding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(sectionSpacing))
        CancelFlowTitle(theme, R.string.cancel_discount_offer)
        Spacer(modifier = Modifier.height(dp8))
        // The previous price, in the secondary colour with a line through it, shown as the string
        // that the content holds.
        Text(
            text = content.oldProductPrice,
            color = colorResource(theme.secondaryTextColor()),
            textDecoration = TextDecoration.LineThrough,
            fontFamily = LocalAppFontFamily.current
        )
        // The new price fills the string's first argument and the discount percent its second, so
        // the resource's placeholders must keep that order.
        Text(
            text = stringResource(R.string.cancel_discount_price, content.newProductPrice, content.newProductDiscountPercent),
            color = colorResource(theme.textColor()),
            fontWeight = FontWeight.SemiBold,
            fontFamily = LocalAppFontFamily.current
        )
        // Soaks up the spare height, which pushes the message and both buttons to the bottom.
        Spacer(modifier = Modifier.weight(1f))
        // The message is plain text inside the column, not an overlay; the default
        // SnackbarState(false) keeps it hidden.
        if (snackbarState.show) {
            Text(
                text = snackbarState.message,
                color = colorResource(theme.textColor()),
                fontFamily = LocalAppFontFamily.current
            )
        }
        RectangularButton(
            text = stringResource(R.string.cancel_discount_action),
            theme = theme,
            textColor = Color.White,
            modifier = Modifier.fillMaxWidth().padding(horizontal = dp16),
            clickAction = onClaim
        )
        // Declining is a low-emphasis text button placed under the main button.
        TextButton(onClick = onDecline) {
            Text(
                text = stringResource(R.string.cancel_discount_decline),
                color = colorResource(theme.secondaryTextColor()),
                fontFamily = LocalAppFontFamily.current
            )
        }
    }
}
