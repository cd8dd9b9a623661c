/*
 * Shows the cancel flow's final step: a header that can close the flow, and one action that leads
 * to the store's subscription page. FourthCancelFlowScreen takes the root navigator and
 * WeAreSorryViewModel from Koin and turns them into two callbacks. It hands those callbacks to
 * FourthCancelFlowScreenInternal, which only lays out the screen. Each callback logs "Cancel flow
 * closed" with its own placement label and then calls navigator.showLoading().
 */
package cancelflow

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.navigation2.FeatureNavigatorViewModel
import app.res.ResourceIds
import app.settings2.background
import app.theme4.Dimens.dp16
import app.theme4.Dimens.screenPadding
import app.ui.interactive.RectangularButton
import com.main.presentation.openPaymentUpdate
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme
import themes.DefaultTheme

/**
 * The cancel flow's last step, after the feedback. The subscription is the store's, so it is
 * cancelled on the store's subscriptions page; either way the flow closes.
 */
@Composable
fun FourthCancelFlowScreen(
    theme: AppTheme = LocalAppTheme.current,
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    viewModel: WeAreSorryViewModel = koinViewModel(),
) {
    // Read here during composition, because the click lambdas run outside composition and cannot
    // read a composition local.
    val context = LocalContext.current
    // In onCancelSubscription the event is logged first, then the store page opens for this app's
    // package name, then the loader shows.
    FourthCancelFlowScreenInternal(
        theme = theme,
        onClose = {
            viewModel.trackFlowClosed("Cross")
            navigator.showLoading()
        },
        onCancelSubscription = {
            viewModel.trackFlowClosed("cancel subscription")
            openPaymentUpdate(context, context.packageName, null)
            navigator.showLoading()
        }
    )
}

/** Stateless layout; the callbacks default to no-ops so it renders with no view model or navigator. */
@Composable
fun FourthCancelFlowScreenInternal(
    theme: AppTheme = DefaultTheme(),
    onClose: () -> Unit = {},
    onCancelSubscription: () -> Unit = {},
) {
    // background comes before systemBarsPadding, so the colour also fills the area behind the
    // system bars while the content stays inside them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.backgroundColor())
            .systemBarsPadding()
            .padding(bottom = screenPadding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CancelFlowHeader(theme, ResourceIds.sorryTitle, ResourceIds.sorryDescription, onClose)

        // Takes all the leftover height, which pins the button to the bottom edge.
        Spacer(modifier = Modifier.weight(1f))

        RectangularButton(
            text = stringResource(ResourceIds.sorryAction),
            theme = theme,
            textColor = Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dp16),
            clickAction = onCancelSubscription
        )
    }
}
