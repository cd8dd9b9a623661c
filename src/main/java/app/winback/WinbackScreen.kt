/*
 * Shows the win-back offer. TalleVexRoute gathers the offer, countdown, payment result, dialog,
 * progress and sheet events from the view model as Compose state and turns them into actions.
 * WinbackScreen only draws the values and callbacks it is given. A purchase tap reaches the view
 * model with the current offer and activity. An effect watches the payment result, hides the
 * progress and then shows an error or leaves. Both leaving paths share the single navigation
 * lambda.
 */
package app.winback

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.annual.TopCounter
import app.device2.DeviceUtils
import app.device2.ScreenType
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import app.layout.TalleVexViewModel
import app.navigation2.FeatureNavigatorViewModel
import app.res.ResourceIds
import app.theme4.Dimens
import app.theme4.FullScreenLoader
import app.ui.interactive.RectangularButton
import auth2.RefreshResult
import com.ralvidor.connect.R
import feature.BottomBarHolderApi
import locals.LocalAppFontFamily
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import theme.AppTheme
import unnamed.CaptionText
import unnamed.TitleText

/**
 * The win-back offer, where the launch sends a store subscriber whom the subscription service finds
 * eligible: the retention plan at its price under the countdown that [TalleVexViewModel] keeps in
 * the subscription store. Closing asks first; leaving or a registered purchase goes on to the bottom
 * bar, in place of the whole stack.
 */
@Composable
fun TalleVexRoute(
    theme: AppTheme = LocalAppTheme.current,
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    bottomBar: BottomBarHolderApi = koinInject(),
    deviceUtils: DeviceUtils = koinInject(),
    viewModel: TalleVexViewModel = koinViewModel(),
) {
    // The context is needed only for the generic error shown after a failed payment.
    val context = LocalContext.current
    val activity = LocalActivity.current
    val offer by viewModel.getOffersFlowState().collectAsStateWithLifecycle()
    val countdown by viewModel.getTimerFlowState().collectAsStateWithLifecycle()
    val payment by viewModel.getPaymentState()
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    val isLoading by viewModel.progressState.collectAsStateWithLifecycle()
    // Starts at null before the first event, so the effect below does nothing until a sheet action
    // arrives.
    val errorAction by viewModel.getEvents().collectAsStateWithLifecycle(null)

    // Kept as one lambda so that the dialog's negative action and a successful payment navigate
    // the same way.
    val leave = { navigator.navigate(bottomBar.createBottomBar().route()) { popUpTo(0) { inclusive = true } } }
    // Does nothing while no offer has loaded or no activity is available, since the purchase call
    // needs both.
    val buy = { offer?.let { selected -> activity?.let { viewModel.onOfferClicked(selected.productItem, it) } } }
    // Dismiss and "Upgrade to premium" (the dialog's positive action) only hide the dialog;
    // "Another time" (its negative action) leaves.
    val onClose = {
        val hide = { viewModel.hideDialog() }
        viewModel.showDialog(
            DialogState(
                show = true,
                dialogType = DialogType.CLOSE_LTO,
                onDismissAction = hide,
                onPositiveAction = hide,
                onNegativeAction = {
                    hide()
                    leave()
                }
            )
        )
    }

    // Keyed on payment, so it runs again each time the payment result changes. Loading leaves the
    // progress as it is; only Failure and Success hide it.
    LaunchedEffect(payment) {
        when (payment) {
            is RefreshResult.Loading -> Unit
            is RefreshResult.Failure -> {
                viewModel.hideProgress()
                viewModel.showGenericError(context)
            }
            is RefreshResult.Success -> {
                viewModel.hideProgress()
                leave()
            }
        }
    }
    // The failed-payment sheet's actions; each is then cleared.
    LaunchedEffect(errorAction) {
        // The actions are matched as exact strings. Any other non-null value is only cleared.
        if (errorAction == "try again") buy()
        if (errorAction == "contact us") activity?.let { viewModel.contactSupport(it) }
        if (errorAction != null) viewModel.trySendEvent()
    }

    // Back opens the same confirmation dialog as the close icon instead of leaving at once.
    BackHandler(onBack = onClose)
    AppDialog(dialogState)

    // The countdown falls back to an empty text while the timer has no value. Restore is passed as
    // hidden, so onRestoreClick keeps its empty default here.
    WinbackScreen(
        theme = theme,
        deviceStyle = deviceUtils.getScreenType(),
        countdown = countdown ?: "",
        canShowRestore = false,
        selectedOffer = offer,
        onCloseClick = onClose,
        onOfferClick = { buy() },
    )

    // Drawn after the screen, so the loader covers it while progress is shown.
    if (isLoading) {
        FullScreenLoader()
    }
}

/** The win-back offer's body, from the states handed in. */
@Composable
fun WinbackScreen(
    theme: AppTheme = LocalAppTheme.current,
    deviceStyle: ScreenType = ScreenType.MEDIUM,
    countdown: String = "14:59",
    canShowRestore: Boolean = false,
    selectedOffer: TalleVexViewModel.Offer? = null,
    onCloseClick: () -> Unit = {},
    onOfferClick: () -> Unit = {},
    onRestoreClick: () -> Unit = {},
) {
    // Compact screens get the smaller gap between sections. Expanded screens get the wider side
    // padding set on the column below.
    val isCompact = deviceStyle == ScreenType.COMPACT
    val gap = if (isCompact) Dimens.itemSpacing else Dimens.sectionSpacing

    // systemBarsPadding comes before verticalScroll, so the insets stay fixed while the content
    // scrolls. The horizontal padding comes after it, so it pads the scrolled content itself.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor()))
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = if (deviceStyle == ScreenType.EXPANDED) Dimens.sectionSpacing else Dimens.contentPadding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Box spans the full width, so the close icon sits at the start edge while the column
        // centres everything else.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
            IconButton(onClick = onCloseClick) {
                Icon(
                    imageVector = ImageVector.vectorResource(theme.closeIcon),
                    contentDescription = "",
                    tint = colorResource(theme.closeIconColor)
                )
            }
        }
        TopCounter(theme = theme, text = countdown)
        Spacer(modifier = Modifier.height(gap))
        TitleText(stringResource(R.string.lto_caption_prefix), colorResource(theme.textColor()), textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(gap))
        if (selectedOffer != null) {
            // The struck-through old price appears only when the offer has one. An empty string
            // hides it, in the same way an empty weekly price hides its caption.
            if (selectedOffer.oldPrice.isNotEmpty()) {
                Text(
                    text = selectedOffer.oldPrice,
                    color = colorResource(theme.secondaryTextColor()),
                    textDecoration = TextDecoration.LineThrough,
                    fontFamily = LocalAppFontFamily.current
                )
            }
            TitleText(selectedOffer.newPrice, colorResource(theme.textColor()))
            if (selectedOffer.newWeekPrice.isNotEmpty()) {
                // weeklyPriceText is a format string, filled with the weekly price.
                CaptionText(stringResource(ResourceIds.weeklyPriceText, selectedOffer.newWeekPrice), colorResource(theme.secondaryTextColor()))
            }
        }
        Spacer(modifier = Modifier.height(gap))
        // The main button buys the offer. The text button below it goes through the same close
        // confirmation as the close icon.
        RectangularButton(
            text = stringResource(R.string.lto_continue),
            theme = theme,
            textColor = Color.White,
            modifier = Modifier.fillMaxWidth(),
            clickAction = onOfferClick
        )
        TextButton(onClick = onCloseClick) {
            Text(
                text = stringResource(R.string.cancel_discount_decline),
                color = colorResource(theme.secondaryTextColor()),
                fontFamily = LocalAppFontFamily.current
            )
        }
        // Shown only when the caller asks for it; its tap area includes the item spacing padding.
        if (canShowRestore) {
            CaptionText(
                stringResource(R.string.bottomRowMiddleLabel),
                colorResource(theme.secondaryTextColor()),
                modifier = Modifier.clickable(onClick = onRestoreClick).padding(Dimens.itemSpacing)
            )
        }
    }
}
