/*
 * Renders a scrollable debug panel from four boolean state flows on DebugPanelViewModel. Three of
 * the flows drive switches, and the dev API flag controls whether Logo is emitted. Taps on the
 * rows either push a route on the root navigator or call the view model directly. A switch never
 * holds its own state: it only shows the latest value the flow emits, so the view model owns every
 * toggle. The bottom button calls restartApp, which starts the launcher activity in a cleared task
 * and then ends the current process.
 */
package app.debug

import app.storybook.StoryBookNavigation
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
import app.res.ResourceIds
import app.theme4.Dimens
import app.theme4.Logo
import app.ui.interactive.RectangularButton
import app.ui.interactive.TextAndIconPlate
import app.ui.interactive.TextAndSwitchPlate
import debug.panel.navigation.DebugPanelNavigationGraph
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme

/**
 * Each parameter has a default, so callers may pass their own. The navigator comes from Koin under
 * the "root" qualifier, the theme from LocalAppTheme, and the view model from Koin without a
 * qualifier.
 */
@Composable
fun RootDebugPanelScreen(
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    theme: AppTheme = LocalAppTheme.current,
    viewModel: DebugPanelViewModel = koinViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes when it returns. Reading through `by` recomposes this screen on each new value.
    val rawDevState by viewModel.devApiState.collectAsStateWithLifecycle()
    val performanceState by viewModel.performanceCollectingState.collectAsStateWithLifecycle()
    val freemiumReadState by viewModel.freemiumModeState.collectAsStateWithLifecycle()
    val npsReadShowingState by viewModel.npsShowingModeState.collectAsStateWithLifecycle()
    // The context is read here, during composition, because composition locals cannot be read
    // inside the non-composable click lambda that restartApp runs in.
    val context = LocalContext.current

    // Logo is emitted as a sibling placed before the Column, not inside it. Where it appears
    // therefore depends on the layout of the caller.
    if (rawDevState) {
        Logo()
    }

    // The background comes before verticalScroll, so it fills the viewport. The status bar inset
    // and the default padding come after it, so they apply to the scrolled content and move with
    // it.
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
            navigator.canNavigate()
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultSpacing()))

        // The switch shows performanceState. If the view model never updates that flow, the switch
        // stays where it was even after a tap.
        TextAndSwitchPlate(
            "Enable Performance Collecting",
            colorResource(theme.getTextColor()),
            performanceState,
            theme = theme
        ) {
            // `it` is the requested checked value. The switch changes only once the flow emits
            // that value back.
            viewModel.changePerformanceCollecting(it)
        }

        TextAndIconPlate(
            "Dev Api",
            theme.arrowIcon,
            theme.getAccent(),
            divider = false,
            textColor = colorResource(theme.getTextColor()),
            dividerColor = colorResource(theme.getTextColor())
        ) {
            // Each plate below pushes a route string built by a DebugPanelNavigationGraph provider
            // onto the same root navigator. Adding an entry means a new provider plus a matching
            // plate.
            navigator.navigate(DebugPanelNavigationGraph.devApiProvider.route())
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultSpacing()))

        TextAndIconPlate(
            stringResource(ResourceIds.rootDevApiTitle),
            theme.arrowIcon,
            theme.getAccent(),
            divider = false,
            textColor = colorResource(theme.getTextColor()),
            dividerColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.rootDevApiProvider.route())
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultSpacing()))

        TextAndIconPlate(
            stringResource(ResourceIds.remoteConfigsTitle),
            theme.arrowIcon,
            theme.getAccent(),
            divider = false,
            textColor = colorResource(theme.getTextColor()),
            dividerColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.remoteConfigsProvider.route())
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultSpacing()))

        TextAndIconPlate(
            stringResource(ResourceIds.networkLoggingTitle),
            theme.arrowIcon,
            theme.getAccent(),
            divider = false,
            textColor = colorResource(theme.getTextColor()),
            dividerColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.networkLoggingProvider.route())
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultSpacing()))

        TextAndIconPlate(
            stringResource(ResourceIds.systemLoggingTitle),
            theme.arrowIcon,
            theme.getAccent(),
            divider = false,
            textColor = colorResource(theme.getTextColor()),
            dividerColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.systemLoggingProvider.route())
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultSpacing()))

        TextAndIconPlate(
            stringResource(ResourceIds.ipConnectTitle),
            theme.arrowIcon,
            theme.getAccent(),
            divider = false,
            textColor = colorResource(theme.getTextColor()),
            dividerColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.ipConnectProvider.route())
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultSpacing()))

        TextAndIconPlate(
            stringResource(ResourceIds.subscriptionConfigsTitle),
            theme.arrowIcon,
            theme.getAccent(),
            divider = false,
            textColor = colorResource(theme.getTextColor()),
            dividerColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.subscriptionConfigsProvider.route())
        }

        // From this plate on, the entries are stacked with no Spacer between them, unlike the
        // entries above.
        TextAndIconPlate(
            stringResource(ResourceIds.shieldSubscriptionConfigsTitle),
            theme.arrowIcon,
            theme.getAccent(),
            divider = false,
            textColor = colorResource(theme.getTextColor()),
            dividerColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.shieldSubscriptionConfigsProvider.route())
        }

        TextAndIconPlate(
            stringResource(ResourceIds.resetDebugStateTitle),
            theme.arrowIcon,
            theme.getAccent(),
            divider = false,
            textColor = colorResource(theme.getTextColor()),
            dividerColor = colorResource(theme.getTextColor())
        ) {
            // This row does not navigate. It calls the view model, and the screen stays open, so
            // the switches show whatever the flows emit after the reset.
            viewModel.resetDebugState()
        }

        TextAndIconPlate(
            stringResource(ResourceIds.syleViaTitle),
            theme.arrowIcon,
            theme.getAccent(),
            divider = false,
            textColor = colorResource(theme.getTextColor()),
            dividerColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.syleViaProvider.route())
        }

        TextAndIconPlate(
            stringResource(ResourceIds.afLinkTitle),
            theme.arrowIcon,
            theme.getAccent(),
            divider = false,
            textColor = colorResource(theme.getTextColor()),
            dividerColor = colorResource(theme.getTextColor())
        ) {
            navigator.navigate(DebugPanelNavigationGraph.afLinkProvider.route())
        }

        TextAndIconPlate(
            stringResource(ResourceIds.storyBookTitle),
            theme.arrowIcon,
            theme.getAccent(),
            divider = false,
            textColor = colorResource(theme.getTextColor()),
            dividerColor = colorResource(theme.getTextColor())
        ) {
            // This row passes the StoryBookNavigation.StoryBookRoot destination object to navigate
            // instead of a route string built by a provider.
            navigator.navigate(StoryBookNavigation.StoryBookRoot)
        }

        // The positional false and the trailing color after `theme = theme` compile only because
        // theme is named at its own position in the parameter list. Reordering those parameters
        // would break this call and the one below.
        TextAndSwitchPlate(
            stringResource(ResourceIds.freemiumModeTitle),
            colorResource(theme.getTextColor()),
            freemiumReadState,
            false,
            theme = theme,
            colorResource(theme.getTextColor())
        ) {
            // The freemium switch follows freemiumReadState in the same way: the tap only asks the
            // view model to change it.
            viewModel.changeFreemiumMode(it)
        }

        TextAndSwitchPlate(
            "Force Nps Showing",
            colorResource(theme.getTextColor()),
            npsReadShowingState,
            false,
            theme = theme,
            colorResource(theme.getTextColor())
        ) {
            // The forced NPS flag is round-tripped through the view model in the same way as the
            // other switches.
            viewModel.changeNpsShowingMode(it)
        }

        Spacer(modifier = Modifier.weight(1f))

        RectangularButton(
            text = stringResource(ResourceIds.restartAppTitle),
            theme
        ) {
            // restartApp ends the process, so nothing after this call in the click handler would
            // run.
            restartApp(context)
        }

        Spacer(modifier = Modifier.height(Dimens.getDefaultBottom()))
    }
}

/**
 * Restarts the app as a fresh task and process. Intent.makeRestartActivityTask builds a
 * main-launcher intent for the component with FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK.
 * That lets it start from a plain Context and clear the current back stack. Runtime.exit(0) then
 * ends this process, so the activity starts in a new one.
 */
fun restartApp(context: Context) {
    // 1. Create intent to launch the app's main activity
    val packageManager = context.packageManager
    // The launch intent is used only for its component name, the package's launcher activity. Its
    // extras and flags are dropped in favour of those set by makeRestartActivityTask.
    val intent = packageManager.getLaunchIntentForPackage(context.packageName)

    // 2. Start that activity
    context.startActivity(Intent.makeRestartActivityTask(intent?.component))

    // 3. Exit current process (so the new one starts fresh)
    Runtime.getRuntime().exit(0)
}
