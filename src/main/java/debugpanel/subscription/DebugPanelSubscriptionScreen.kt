/*
 * Shows a debug screen that lists subscription plans as radio-button rows and lets the user pick
 * one. The selected plan comes from the view model's state flow. Each row is marked selected when
 * its plan number equals that value. Tapping a row only asks the view model to select that plan,
 * so the highlighted row changes only once the state flow emits a new value. Plans 8 and 10 are
 * listed but passed enabled = false.
 */
package debugpanel.subscription

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.navigation2.FeatureNavigatorViewModel
import app.res.ResourceIds
import app.theme4.Dimens
import theme.AppTheme
import app.ui.interactive.InteractiveElements
import app.compose.view.Toolbar
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named

/**
 * The navigator comes from Koin under the "root" qualifier, the theme from the composition local,
 * and the view model from Koin, unless a caller passes its own.
 */
@Composable
fun DebugPanelSubscriptionScreen(
    navigator: FeatureNavigatorViewModel = koinInject(named("root")),
    theme: AppTheme = LocalAppTheme.current,
    viewModel: DebugPanelSubscriptionViewModel = koinViewModel(),
) {
    // This collects only while the lifecycle is at least STARTED. Its value is null until the
    // gateway flow first emits, because the view model seeds the flow with null.
    val state = viewModel.state.collectAsStateWithLifecycle()
    // The scroll state is remembered across recompositions, so the list keeps its offset when the
    // selection changes and the rows redraw.
    val scrollState = rememberScrollState()

    // Selected plan, or -1 while none is known
    fun selectedState1(): Int = state.value ?: -1
    
    fun onBackClick() {
        navigator.showLoading()
    }

    // Modifier order matters here. The background is drawn at full size before systemBarsPadding,
    // so the colour also fills behind the system bars. Scrolling and the horizontal padding then
    // apply inside those insets.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColorRes()))
            .systemBarsPadding()
            .verticalScroll(scrollState)
            .padding(horizontal = Dimens.screenHorizontalPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Toolbar(
            theme,
            title = stringResource(ResourceIds.debugSubscriptionTitle),
            onClickAction = ::onBackClick
        )

        // Plan 9 is listed first, then plans 1 through 8, then plan 10. Each row compares its own
        // number with selectedState1(). For example, if state is 3, only the plan-3 row is
        // checked. If state is null, the fallback -1 matches no row.
        InteractiveElements.textAndRadioButtonPlate(
            stringResource(ResourceIds.debugSubscriptionPlan9),
            9 == selectedState1(),
            theme = theme,
            onClick = { viewModel.selectPlan(9) },
        )
        Spacer(modifier = Modifier.height(Dimens.itemSpacing))
        InteractiveElements.textAndRadioButtonPlate(
            stringResource(ResourceIds.debugSubscriptionPlan1),
            1 == selectedState1(),
            theme = theme,
            onClick = { viewModel.selectPlan(1) },

            )
        Spacer(modifier = Modifier.height(Dimens.itemSpacing))

        InteractiveElements.textAndRadioButtonPlate(
            stringResource(ResourceIds.debugSubscriptionPlan2),
            2 == selectedState1(),
            theme = theme,
            onClick = { viewModel.selectPlan(2) },
        )
        Spacer(modifier = Modifier.height(Dimens.itemSpacing))

        InteractiveElements.textAndRadioButtonPlate(
            stringResource(ResourceIds.debugSubscriptionPlan3),
            3 == selectedState1(),
            theme = theme,
            onClick = { viewModel.selectPlan(3) },
        )
        Spacer(modifier = Modifier.height(Dimens.itemSpacing))

        InteractiveElements.textAndRadioButtonPlate(
            stringResource(ResourceIds.debugSubscriptionPlan4),
            4 == selectedState1(),
            theme = theme,
            onClick = { viewModel.selectPlan(4) },
        )
        Spacer(modifier = Modifier.height(Dimens.itemSpacing))

        InteractiveElements.textAndRadioButtonPlate(
            stringResource(ResourceIds.debugSubscriptionPlan5),
            5 == selectedState1(),
            theme = theme,
            onClick = { viewModel.selectPlan(5) },
        )
        Spacer(modifier = Modifier.height(Dimens.itemSpacing))

        InteractiveElements.textAndRadioButtonPlate(
            stringResource(ResourceIds.debugSubscriptionPlan6),
            6 == selectedState1(),
            theme = theme,
            onClick = { viewModel.selectPlan(6) },
        )
        Spacer(modifier = Modifier.height(Dimens.itemSpacing))

        InteractiveElements.textAndRadioButtonPlate(
            stringResource(ResourceIds.debugSubscriptionPlan7),
            7 == selectedState1(),
            theme = theme,
            onClick = { viewModel.selectPlan(7) },
        )
        Spacer(modifier = Modifier.height(Dimens.itemSpacing))

        // Plan 8 and plan 10 are passed enabled = false. Whether a disabled row still fires its
        // onClick is decided by textAndRadioButtonPlate.
        InteractiveElements.textAndRadioButtonPlate(
            stringResource(ResourceIds.debugSubscriptionPlan8),
            8 == selectedState1(),
            enabled = false,
            theme = theme,
            onClick = { viewModel.selectPlan(8) },
        )
        Spacer(modifier = Modifier.height(Dimens.itemSpacing))

        InteractiveElements.textAndRadioButtonPlate(
            stringResource(ResourceIds.debugSubscriptionPlan10),
            10 == selectedState1(),
            enabled = false,
            theme = theme,
            onClick = { viewModel.selectPlan(10) },
        )
        // A spacer also follows the last row, which leaves a gap at the bottom of the scrolled
        // content.
        Spacer(modifier = Modifier.height(Dimens.itemSpacing))
    }
}
