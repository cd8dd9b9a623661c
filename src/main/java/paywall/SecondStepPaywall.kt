/*
 * Draws the second step of the trial paywall. SecondStepPaywall takes the state, an event sink and
 * the terms and privacy callbacks from FirstPaywallTrialMode and maps them onto
 * SecondStepPriceScreen. SecondStepPriceScreen only lays out what it is given and reports taps
 * through its lambdas, so every tap ends as a PaywallEvent sent to the shared wrapper. The only
 * state the body holds is a remembered HazeState and a ConstantsImpl. Its default arguments give a
 * complete sample state, so the body can be drawn without the wrapper.
 */
package paywall

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import app.components.GradientButton
import app.components.LegalFooter
import app.compose.view.PlateShape
import app.constants.ConstantsImpl
import app.pricing.constraints.BlurButton
import app.pricing.constraints.ChooseYourFreeTrialPlate
import app.pricing.constraints.GetFullAccessPlate
import app.pricing.constraints.SecuredByPlayStore
import app.res.ResourceIds
import app.theme4.ButtonHeightLarge
import app.theme4.ButtonHeightSmall
import app.theme4.SnackbarState
import app.theme4.SpacingL
import app.theme4.SpacingM
import app.theme4.SpacingS
import com.constant.NavigationType
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import paywall.FirstPaywallViewModel.PaywallEvent
import theme.AppTheme
import unnamed.BodyText
import unnamed.CaptionText

/**
 * The trial paywall's second step: the first paywall's plan with a trial (its centre plate) alone,
 * the day that its first payment falls on and its price a week, on the first paywall's view model.
 */
@Composable
fun SecondStepPaywall(navType: NavigationType) {
    // The wrapper calls this lambda with the paywall state and its event callback; navType is
    // passed on unchanged as launchType.
    FirstPaywallTrialMode(launchType = navType) { state, onEvent, onTermsClick, onPrivacyClick ->
        val activity = LocalActivity.current
        // When no activity is present, Continue sends nothing, because a purchase event needs one.
        // The blur button and the restore link both send OnRestoreClick. The price shown is the
        // second element of the state's centerPrice pair.
        SecondStepPriceScreen(
            isFreemium = state.isFreemium,
            snackbarState = state.snackbarState,
            onCloseClick = { onEvent(PaywallEvent.OnCloseClick) },
            onContinueClick = { activity?.let { onEvent(PaywallEvent.OnPurchaseClick(it, false, true)) } },
            onBlurButtonClick = { onEvent(PaywallEvent.OnRestoreClick) },
            onTermsClick = onTermsClick,
            onPrivacyClick = onPrivacyClick,
            onRestoreClick = { onEvent(PaywallEvent.OnRestoreClick) },
            canRestore = state.canRestore,
            price = state.centerPrice.second,
            subscriptionStartDate = state.startSubscriptionDate,
        )
    }
}

/** The second step's body, from the states handed in; in freemium mode the blur button goes on with limits. */
@Composable
fun SecondStepPriceScreen(
    appTheme: AppTheme = ConstantsImpl(),
    isSmallScreen: Boolean = false,
    isFreemium: Boolean = false,
    snackbarState: SnackbarState = SnackbarState(false),
    onCloseClick: () -> Unit = {},
    onContinueClick: () -> Unit = {},
    onBlurButtonClick: () -> Unit = {},
    onTermsClick: () -> Unit = {},
    onPrivacyClick: () -> Unit = {},
    onRestoreClick: () -> Unit = {},
    canRestore: Boolean = true,
    price: String = "\$9.99",
    subscriptionStartDate: String = "20 Dec",
) {
    // This state is remembered so that it outlives recompositions. The background image registers
    // itself as the haze source on it, while the blur button and the plates read it; a fresh
    // HazeState on each recomposition would cut that link.
    val hazeState = remember { HazeState() }
    // Most children take this ConstantsImpl rather than the appTheme parameter. Only the price
    // text's colour comes from appTheme, so passing another theme changes just that colour.
    val constants = remember { ConstantsImpl() }

    // A fixed dark background fills the whole screen. Padding for the status and navigation bars
    // keeps the content clear of the system bars, and horizontal padding of SpacingL applies to
    // every row.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF05070E))
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = SpacingL),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onCloseClick) {
                Icon(
                    imageVector = ImageVector.vectorResource(constants.closeIcon()),
                    contentDescription = null,
                    tint = Color.Unspecified,
                )
            }
            // Outside freemium mode the row holds the close button alone; SpaceBetween then leaves
            // it at the start.
            if (isFreemium) {
                BlurButton(hazeState = hazeState, onClick = onBlurButtonClick)
            }
        }
        // Small screens leave the picture out, so the plan keeps its room.
        if (!isSmallScreen) {
            // weight(1f) gives the image all the height the fixed-size items below leave free. The
            // Spacer in the else branch takes that same share, so the plates stay pushed to the
            // bottom either way.
            Image(
                painter = painterResource(constants.backgroundImage()),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().weight(1f).hazeSource(state = hazeState),
                contentScale = ContentScale.Fit,
            )
        } else {
            Spacer(Modifier.weight(1f))
        }
        // The plate's title is the subscription start date string, for example "20 Dec" by
        // default.
        ChooseYourFreeTrialPlate(appTheme = constants, hazeState = hazeState, title = subscriptionStartDate)
        Spacer(Modifier.height(SpacingM))
        // The price is formatted into the pricePerPeriod string resource; with the default
        // "$9.99", that value fills the resource's placeholder.
        BodyText(
            text = stringResource(ResourceIds.pricePerPeriod, price),
            color = colorResource(appTheme.primaryTextColor()),
            textAlign = TextAlign.Center,
        )
        // This branch holds the second part of the small-screen saving: it drops the full-access
        // plate and its spacer together.
        if (!isSmallScreen) {
            Spacer(Modifier.height(SpacingM))
            GetFullAccessPlate(appTheme = constants, hazeState = hazeState)
        }
        Spacer(Modifier.height(SpacingM))
        // A showing snackbar message takes the place of the Play Store badge instead of being
        // added to it, so the column's height stays about the same.
        if (snackbarState.show) {
            CaptionText(
                text = snackbarState.message,
                color = colorResource(constants.primaryTextColor()),
                textAlign = TextAlign.Center,
            )
        } else {
            SecuredByPlayStore(appTheme = constants)
        }
        // This gap and the button's minimum height both shrink on small screens: SpacingS instead
        // of SpacingM, and ButtonHeightSmall instead of ButtonHeightLarge.
        Spacer(Modifier.height(if (isSmallScreen) SpacingS else SpacingM))
        GradientButton(
            stringResource(ResourceIds.continueButtonText),
            constants,
            textColor = Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = if (isSmallScreen) ButtonHeightSmall else ButtonHeightLarge),
            shape = PlateShape,
            onClick = onContinueClick,
        )
        Spacer(Modifier.height(if (isSmallScreen) SpacingS else SpacingM))
        // canRestore is passed through to the footer, which decides whether the restore link is
        // offered.
        LegalFooter(constants, Modifier.fillMaxWidth(), canRestore, onTermsClick, onPrivacyClick, onRestoreClick)
        Spacer(Modifier.height(SpacingM))
    }
}
