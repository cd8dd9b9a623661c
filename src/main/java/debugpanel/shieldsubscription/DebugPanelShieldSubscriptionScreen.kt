/*
 * Renders a debug screen that switches a shield subscription flag on or off and picks one of eight
 * shield tiers. It reads two StateFlows from ShieldSubscriptionViewModel and shows the flag as a
 * switch and the tier as a column of radio rows. Every tap is sent back through the view model to
 * the debug panel gateway. The checked switch and the selected row come from those collected
 * flows, not from the tap itself, so the screen holds no state of its own.
 */
package debugpanel.shieldsubscription

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.navigation2.FeatureNavigatorViewModel
import app.compose.view.Toolbar
import app.res.ResourceIds
import app.theme4.Dimens
import app.ui.interactive.InteractiveElements
import locals.AppLocals
import theme.AppTheme
import org.koin.core.qualifier.named
import org.koin.compose.koinInject
import org.koin.androidx.compose.koinViewModel

@Composable
fun DebugPanelShieldSubscriptionScreen(
    navigator: FeatureNavigatorViewModel = koinInject(qualifier = named("root")),
    appTheme: AppTheme = AppLocals.localAppTheme().current,
    viewModel: ShieldSubscriptionViewModel = koinViewModel()
) {
    // Collected with lifecycle awareness, so values are read only while the screen's lifecycle is
    // at least STARTED; null means the view model has no tier from the gateway yet.
    val planIndexState: State<Int?> = viewModel.planState.collectAsStateWithLifecycle()
    // Reads true until the gateway's flow emits, because that is the view model's initial value.
    val isEnabledState: State<Boolean> = viewModel.shieldEnabledState.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier.fillMaxSize().background(colorResource(appTheme.backgroundColor())).statusBarsPadding().padding(horizontal = Dimens.spaceMedium),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Toolbar(
            theme = appTheme,
            title = stringResource(ResourceIds.debugPanelShieldSubscriptionTitle),
        ) { navigator.showLoading() }
        // The switch's checked state mirrors isEnabledState; onCheckedChange only passes the new
        // value to the view model, which writes it through the gateway.
        InteractiveElements.textAndSwitchPlate(
            text = stringResource(ResourceIds.debugPanelShieldSubscribed),
            textColor = colorResource(appTheme.primaryTextColor()),
            isChecked = isEnabledState.value,
            appTheme = appTheme,
            onCheckedChange = {
                viewModel.setShieldSubscribed(it)
            }
        )
        Spacer(modifier = Modifier.height(Dimens.spaceMedium))

        // Tier rows are listed with tier 8 first, then 1 through 7. A row is selected when its
        // number equals the collected tier. A null tier becomes -1, so no row is selected before a
        // tier arrives.
        InteractiveElements.textAndRadioButtonPlate(
            title = stringResource(ResourceIds.debugPanelShieldTier8),
            appTheme = appTheme,
            isSelected = isTierSelected(8, planIndexState.value ?: -1),
        ) {
            // Tapping a row writes its tier through the view model. The selection moves only when
            // planState emits that tier back: tapping tier 8 while the state holds 3 keeps row 3
            // selected until 8 arrives.
            viewModel.setShieldTier(8)
        }
        Spacer(modifier = Modifier.height(Dimens.spaceSmall))

        InteractiveElements.textAndRadioButtonPlate(
            title = stringResource(ResourceIds.debugPanelShieldTier1),
            appTheme = appTheme,
            isSelected = isTierSelected(1, planIndexState.value ?: -1),
        ) {
            viewModel.setShieldTier(1)
        }
        Spacer(modifier = Modifier.height(Dimens.spaceSmall))

        InteractiveElements.textAndRadioButtonPlate(
            title = stringResource(ResourceIds.debugPanelShieldTier2),
            appTheme = appTheme,
            isSelected = isTierSelected(2, planIndexState.value ?: -1),
        ) {
            viewModel.setShieldTier(2)
        }
        Spacer(modifier = Modifier.height(Dimens.spaceSmall))

        InteractiveElements.textAndRadioButtonPlate(
            title = stringResource(ResourceIds.debugPanelShieldTier3),
            appTheme = appTheme,
            isSelected = isTierSelected(3, planIndexState.value ?: -1),
        ) {
            viewModel.setShieldTier(3)
        }
        Spacer(modifier = Modifier.height(Dimens.spaceSmall))

        InteractiveElements.textAndRadioButtonPlate(
            title = stringResource(ResourceIds.debugPanelShieldTier4),
            appTheme = appTheme,
            isSelected = isTierSelected(4, planIndexState.value ?: -1),
        ) {
            viewModel.setShieldTier(4)
        }
        Spacer(modifier = Modifier.height(Dimens.spaceSmall))

        InteractiveElements.textAndRadioButtonPlate(
            title = stringResource(ResourceIds.debugPanelShieldTier5),
            appTheme = appTheme,
            isSelected = isTierSelected(5, planIndexState.value ?: -1),
        ) {
            viewModel.setShieldTier(5)
        }
        Spacer(modifier = Modifier.height(Dimens.spaceSmall))

        InteractiveElements.textAndRadioButtonPlate(
            title = stringResource(ResourceIds.debugPanelShieldTier6),
            appTheme = appTheme,
            isSelected = isTierSelected(6, planIndexState.value ?: -1),
        ) {
            viewModel.setShieldTier(6)
        }
        Spacer(modifier = Modifier.height(Dimens.spaceSmall))

        // Tier 7 is the last row and is drawn without a divider.
        InteractiveElements.textAndRadioButtonPlate(
            title = stringResource(ResourceIds.debugPanelShieldTier7),
            appTheme = appTheme,
            isSelected = isTierSelected(7, planIndexState.value ?: -1),
            showDivider = false,
        ) {
            viewModel.setShieldTier(7)
        }
        Spacer(modifier = Modifier.height(Dimens.spaceSmall))

    }
}

/**
 * Plain equality test. With currentTier -1 (no tier yet) it is false for every tier 1 to 8; with
 * currentTier 5, only tier 5 returns true.
 */
fun isTierSelected(tier: Int, currentTier: Int): Boolean {
    return tier == currentTier
}
