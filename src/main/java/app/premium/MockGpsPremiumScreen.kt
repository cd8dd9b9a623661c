/*
 * Shows the mock-location premium offer and starts its purchase. The entry composable reads the
 * pending tariff and the dialog state from the view model and starts observing purchase results
 * under the screen's name. It then hands only the formatted price and a click handler to the body.
 * The body draws purely from its arguments and needs no view model.
 */
package app.premium

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.dialog.AppDialog
import app.settings2.background
import app.theme4.Dimens.dp16
import app.theme4.Dimens.dp8
import app.theme4.Dimens.screenPadding
import app.theme4.Dimens.sectionSpacing
import app.ui.interactive.RectangularButton
import billing.PriceProductsData
import com.ralvidor.connect.R
import locals.LocalAppFontFamily
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import theme.AppTheme

/**
 * The mock-location premium paywall (not in the tree; written from MockLocationPremiumViewModel's
 * calls): the feature, the plan's price, and the purchase through the app's billing, whose
 * failure shows the failed-payment dialog.
 */
@Composable
fun MockGpsPremiumScreen(
    theme: AppTheme = LocalAppTheme.current,
    viewModel: MockLocationPremiumViewModel = koinViewModel(),
) {
    // LocalActivity can be null; then a click is still tracked but no purchase starts.
    val activity = LocalActivity.current
    // A null tariff leaves the price null, so the body leaves out its price line.
    val tariff = viewModel.getPendingTariff().value as PriceProductsData?
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()

    // Keyed on Unit, so the effect starts once when the screen enters composition and its
    // coroutine is cancelled when the screen leaves.
    LaunchedEffect(Unit) { viewModel.observePurchaseResult(MockLocationPremiumViewModel.SCREEN_NAME) }

    // Called on every composition with the latest dialog state, so a failed payment reported into
    // that state shows here without any further wiring.
    AppDialog(dialogState)

    // The click records the tap first, then purchases only when an activity exists.
    MockGpsPremiumScreenInternal(theme, tariff?.formattedPrice) {
        viewModel.trackPremiumClicked()
        activity?.let { viewModel.onPurchaseClick(it) }
    }
}

/** The paywall's body: the feature, the price when there is one, and the purchase button (the storybook shows it too). */
@Composable
fun MockGpsPremiumScreenInternal(theme: AppTheme, price: String?, onClick: () -> Unit) {
    // The background comes before systemBarsPadding, so the colour fills the area behind the
    // system bars while the content stays inside them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.backgroundColor())
            .systemBarsPadding()
            .padding(bottom = screenPadding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(sectionSpacing))
        Text(
            text = stringResource(R.string.mock_gps_premium_title),
            color = colorResource(theme.textColor()),
            fontWeight = FontWeight.SemiBold,
            fontFamily = LocalAppFontFamily.current
        )
        Spacer(modifier = Modifier.height(dp8))
        Text(
            text = stringResource(R.string.mock_gps_premium_description),
            color = colorResource(theme.secondaryTextColor()),
            textAlign = TextAlign.Center,
            fontFamily = LocalAppFontFamily.current,
            modifier = Modifier.padding(horizontal = dp16)
        )
        // Takes all the remaining height, pushing the price and the button to the bottom of the
        // screen.
        Spacer(modifier = Modifier.weight(1f))
        // The price is passed as the string resource's format argument, for example "$4.99" filled
        // into the price text.
        price?.let {
            Text(
                text = stringResource(R.string.mock_gps_premium_price, it),
                color = colorResource(theme.textColor()),
                fontFamily = LocalAppFontFamily.current
            )
        }
        Spacer(modifier = Modifier.height(dp8))
        // The button fills the width minus 16 on each side, matching the description's inset.
        RectangularButton(
            text = stringResource(R.string.mock_gps_premium_action),
            theme = theme,
            textColor = Color.White,
            modifier = Modifier.fillMaxWidth().padding(horizontal = dp16),
            clickAction = onClick
        )
    }
}
