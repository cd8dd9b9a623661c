package app.debug

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.compose.view.Toolbar
import app.navigation2.FeatureNavigatorViewModel
import app.navigation2.navigate
import app.res.AntivirusColors
import app.res.ResourceIds
import app.storybook.StoryBookNavigation
import app.theme4.Dimens
import app.theme4.Logo
import app.ui.interactive.rectangularButton
import app.ui.interactive.textAndIconPlate
import app.ui.interactive.textAndSwitchPlate
import debug.panel.navigation.DebugPanelNavigationGraph
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme

/**
 * Every dependency has a default taken from Koin or the composition locals, so callers normally
 * pass nothing. The navigator is the one registered under the "root" qualifier, which is what back
 * and the entries below navigate with.
 */
@Composable
fun RootDebugPanelScreen(
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    theme: AppTheme = LocalAppTheme.current,
    viewModel: DebugPanelViewModel = koinViewModel()
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. The
    // switches below show these view-model values rather than local state, so a switch moves only
    // after its flow emits the new value.
    val rawDevState by viewModel.devApiState.collectAsStateWithLifecycle()
    val performanceState by viewModel.performanceCollectingState.collectAsStateWithLifecycle()
    val freemiumReadState by viewModel.freemiumModeState.collectAsStateWithLifecycle()
    val npsReadShowingState by viewModel.npsShowingModeState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Logo is emitted beside the Column, not inside it, so its placement is decided by the
    // caller's layout.
    if (rawDevState) {
        Logo()
    }

    // The background comes before the scroll so it covers the viewport rather than only the
    // content. The status bar and default padding come after the scroll, so they are part of the
    // scrolled content and move with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.getBackground()))
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(Dimens.getDefaultPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Toolbar(
            theme,
            stringResource(ResourceIds.debugPanelTitle),
            colorResource(theme.getBackground())
        ) {
            navigator.navigateBack()
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultSpacing()))

        textAndSwitchPlate(
            "Enable Performance Collecting",
            colorResource(theme.getTextColor()),
            performanceState,
            theme = theme
        ) {
            // Receives the switch's requested state. The view model decides whether the stored
            // value really changes.
            viewModel.changePerformanceCollecting(it)
        }

        textAndIconPlate(
            "Dev Api",
            theme.getAccent(),
            AntivirusColors.plateIcon,
            iconFlag = false,
            titleColor = colorResource(theme.getTextColor()),
            iconColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.devApi.route())
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultSpacing()))

        textAndIconPlate(
            stringResource(ResourceIds.rootDevApiTitle),
            theme.getAccent(),
            AntivirusColors.plateIcon,
            iconFlag = false,
            titleColor = colorResource(theme.getTextColor()),
            iconColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.rootDevApi.route())
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultSpacing()))

        textAndIconPlate(
            stringResource(ResourceIds.remoteConfigsTitle),
            theme.getAccent(),
            AntivirusColors.plateIcon,
            iconFlag = false,
            titleColor = colorResource(theme.getTextColor()),
            iconColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.remoteConfigs.route())
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultSpacing()))

        textAndIconPlate(
            stringResource(ResourceIds.networkLoggingTitle),
            theme.getAccent(),
            AntivirusColors.plateIcon,
            iconFlag = false,
            titleColor = colorResource(theme.getTextColor()),
            iconColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.networkLogging.route())
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultSpacing()))

        textAndIconPlate(
            stringResource(ResourceIds.systemLoggingTitle),
            theme.getAccent(),
            AntivirusColors.plateIcon,
            iconFlag = false,
            titleColor = colorResource(theme.getTextColor()),
            iconColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.systemLogging.route())
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultSpacing()))

        textAndIconPlate(
            stringResource(ResourceIds.ipConnectTitle),
            theme.getAccent(),
            AntivirusColors.plateIcon,
            iconFlag = false,
            titleColor = colorResource(theme.getTextColor()),
            iconColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.ipConnect.route())
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultSpacing()))

        textAndIconPlate(
            stringResource(ResourceIds.subscriptionConfigsTitle),
            theme.getAccent(),
            AntivirusColors.plateIcon,
            iconFlag = false,
            titleColor = colorResource(theme.getTextColor()),
            iconColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.subscriptionConfigs.route())
        }

        textAndIconPlate(
            stringResource(ResourceIds.shieldSubscriptionConfigsTitle),
            theme.getAccent(),
            AntivirusColors.plateIcon,
            iconFlag = false,
            titleColor = colorResource(theme.getTextColor()),
            iconColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.shieldSubscriptionConfigs.route())
        }

        textAndIconPlate(
            stringResource(ResourceIds.resetDebugStateTitle),
            theme.getAccent(),
            AntivirusColors.plateIcon,
            iconFlag = false,
            titleColor = colorResource(theme.getTextColor()),
            iconColor = colorResource(theme.getTextColor())
        ) {
            // Acts immediately on tap, with no confirmation step or navigation, unlike the other
            // entries.
            viewModel.resetDebugState()
        }

        textAndIconPlate(
            stringResource(ResourceIds.syleViaTitle),
            theme.getAccent(),
            AntivirusColors.plateIcon,
            iconFlag = false,
            titleColor = colorResource(theme.getTextColor()),
            iconColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.syleVia.route())
        }

        textAndIconPlate(
            stringResource(ResourceIds.afLinkTitle),
            theme.getAccent(),
            AntivirusColors.plateIcon,
            iconFlag = false,
            titleColor = colorResource(theme.getTextColor()),
            iconColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.afLink.route())
        }

        textAndIconPlate(
            stringResource(ResourceIds.storyBookTitle),
            theme.getAccent(),
            AntivirusColors.plateIcon,
            iconFlag = false,
            titleColor = colorResource(theme.getTextColor()),
            iconColor = colorResource(theme.getTextColor())
        ) {
            // This destination comes from StoryBookNavigation, not DebugPanelNavigationGraph.
            navigator.navigate(StoryBookNavigation.Main)
        }

        textAndSwitchPlate(
            stringResource(ResourceIds.freemiumModeTitle),
            colorResource(theme.getTextColor()),
            freemiumReadState,
            false,
            theme = theme,
            colorResource(theme.getTextColor())
        ) {
            // The displayed switch follows freemiumModeState, so it reflects the change only once
            // the view model emits it.
            viewModel.changeFreemiumMode(it)
        }

        textAndSwitchPlate(
            "Force Nps Showing",
            colorResource(theme.getTextColor()),
            npsReadShowingState,
            false,
            theme = theme,
            colorResource(theme.getTextColor())
        ) {
            viewModel.changeNpsShowingMode(it)
        }

        Spacer(modifier = Modifier.weight(1f))

        rectangularButton(
            placeholder = stringResource(ResourceIds.restartAppTitle),
            theme
        ) {
            // context is the LocalContext captured during composition. Both the restart request
            // and the process exit go through it.
            restartApp(context)
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultBottom()))
    }
}

/**
 * Relaunches the app from scratch. The activity start is requested before the process exits.
 * Reversing the two steps would end the process before any launch was asked for, leaving the app
 * closed.
 */
fun restartApp(context: Context) {
    // 1. Create intent to launch the app's main activity
    val packageManager = context.packageManager
    // Uses the launcher entry point, so the restart lands where tapping the app icon would. This
    // can return null, in which case only a null component reaches the restart intent.
    val intent = packageManager.getLaunchIntentForPackage(context.packageName)

    // 2. Start that activity
    context.startActivity(Intent.makeRestartActivityTask(intent?.component))

    // 3. Exit current process (so the new one starts fresh)
    Runtime.getRuntime().exit(0)
}
