/*
 * Renders a debug screen listing tappable entries, each of which either navigates to a feature
 * screen through the root navigator or changes local UI state. DebugPanelOpenScreen builds a
 * remembered list of DebugScreenOption entries whose click lambdas capture the injected navigator,
 * route providers, account source and dialog state. buildScreenOptions turns each entry into a
 * clickable heading inside a LazyColumn. Dialog visibility lives in a remembered
 * MutableState<DialogState> that showDialog reads on every recomposition. The sign-up entry
 * replaces that state with show set to true, and the dialog's actions copy it back with show set
 * to false.
 */
package elberex

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.clickable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

import app.dialog.DialogState
import app.dialog.DialogType
import app.dialog.AppDialog as showDialog
import app.navigation2.FeatureNavigatorViewModel
/* not built yet (the mock-location and chat screens are in the tabs' own nav hosts; see the README):
import plans.PlansRouteProvider
import chat.ChatRouteProvider
*/
import app.task.LocalAccountSource
import theme.AppTheme
import app.constants.DefaultDialogModifier
import oz.CancelFlowRouteProvider
import app.compose.view.Toolbar
import app.res.ResourceIds
import app.theme4.Dimens

import com.constant.NavigationType

import unnamed.mainHeadingH2Text

import org.koin.compose.koinInject
import org.koin.core.qualifier.named

/**
 * Copies the current state with only show flipped to false, so the dialog type and action lambdas
 * stay as they were; the confirm helper below does the same.
 */
private fun clearDialogStateOnDismiss(dialogState: MutableState<DialogState>) {
    dialogState.value = dialogState.value.copy(show = false)
}

private fun clearDialogStateOnConfirm(dialogState: MutableState<DialogState>) {
    dialogState.value = dialogState.value.copy(show = false)
}

/**
 * The route comes from the sign-up offer object that the account source returns at the moment of
 * the tap.
 */
private fun navigateForceSignUp(
    navigator: FeatureNavigatorViewModel,
    accountSource: LocalAccountSource,
    navType: NavigationType
) {
    navigator.navigate(accountSource.newSignUpOffer().route())
}

/**
 * Setting the flag to true again on a repeated tap leaves the value unchanged.
 */
private fun showChatOnboardingPush(
    chatOnboardingPushVisible: MutableState<Boolean>,
    navType: NavigationType
) {
    chatOnboardingPushVisible.value = true
}

/* not built yet (see the imports):
private fun navigateMockGpsIntro(
    navigator: FeatureNavigatorViewModel,
    plansRoute: PlansRouteProvider,
    navType: NavigationType
) {
    navigator.navigate(plansRoute.mockGpsIntroRoute().route())
}
*/

private fun navigateSwitchToAnnualPlan(
    navigator: FeatureNavigatorViewModel,
    cancelRoute: CancelFlowRouteProvider,
    navType: NavigationType
) {
    // The route comes from the cancel-flow provider, and the navigator receives only its route()
    // value.
    navigator.navigate(cancelRoute.switchToAnnualNavType().route())
}

private fun navigateSwitchAnimation(
    navigator: FeatureNavigatorViewModel,
    cancelRoute: CancelFlowRouteProvider,
    navType: NavigationType
) {
    // The route argument is the fixed string "EMPTY", not taken from navType.
    navigator.navigate(cancelRoute.switchAnimationScreenNavType("EMPTY").route())
}

private fun navigateBack(navigator: FeatureNavigatorViewModel) {
    navigator.canNavigate()
}

/**
 * Each option becomes one heading in list order, and each tap calls its clickAction with
 * NavigationType.EMPTY, so every entry receives the same argument.
 */
private fun LazyListScope.buildScreenOptions(screenOptions: SnapshotStateList<DebugScreenOption>) {
    items(screenOptions) { screen ->
        mainHeadingH2Text(
            text = screen.title,
            modifier = Modifier
                .clickable { screen.clickAction(NavigationType.EMPTY) }
        )
    }
}

/**
 * Koin resolves each default parameter; the navigator is the one registered under the "root"
 * qualifier, so pushed routes go to that navigator.
 */
@Composable
fun DebugPanelOpenScreen(
    appTheme: AppTheme = DefaultDialogModifier(),
    navigator: FeatureNavigatorViewModel = koinInject<FeatureNavigatorViewModel>(named("root")),
    cancelRoute: CancelFlowRouteProvider = koinInject(),
    /* not built yet (see the imports):
    chatRoute: ChatRouteProvider = koinInject(),
    plansRoute: PlansRouteProvider = koinInject(),
    */
    accountSource: LocalAccountSource = koinInject()
) {
    // Starts with show false, so no dialog appears on first composition; remember keeps the value
    // across recompositions.
    val dialogState: MutableState<DialogState> = remember {
        mutableStateOf(DialogState(false))
    }
    val chatOnboardingPushVisible = remember { mutableStateOf(false) }
    // remember has no keys, so the list and its lambdas are built once per entry into composition
    // and keep the navigator, providers and account source seen then, even if later calls pass
    // different ones.
    val screenOptions: SnapshotStateList<DebugScreenOption> = remember {
        mutableStateListOf(
            DebugScreenOption("LTO Screen") { type ->
                navigator.navigate(cancelRoute.brabeRelNavType(type.name).route())
            },
            DebugScreenOption("Win back Screen") { navType ->
                navigator.navigate(cancelRoute.winbackNavType().route())
            },
            /* not built yet (see the imports):
            DebugScreenOption("Chat Screen") { navType ->
                navigator.navigate(chatRoute.chatRoute().route())
            },
            DebugScreenOption("Mock Gps Screen") { navType ->
                navigator.navigate(plansRoute.mockGpsRoute().route())
            },
            */
            DebugScreenOption("New Sign Up Dialog") { navType ->
                dialogState.value = DialogState(
                    show = true,
                    dialogType = DialogType.NEW_SIGN_UP,
                    onPositiveAction = {
                        clearDialogStateOnDismiss(dialogState)
                    },
                    onDismissAction = {
                        clearDialogStateOnConfirm(dialogState)
                    }
                )
            },
            DebugScreenOption("Force Sign Up Screen") { navType ->
                navigateForceSignUp(
                    navigator, accountSource, navType
                )
            },
            DebugScreenOption("Chat Onboarding Push") { navType ->
                showChatOnboardingPush(chatOnboardingPushVisible, navType)
            },
            /* not built yet (see the imports):
            DebugScreenOption("Mock Gps Screen Intro")
            { navType ->
                navigateMockGpsIntro(
                    navigator,
                    plansRoute,
                    navType
                )
            },
            */
            DebugScreenOption("SwitchToAnnualPlan")
            { navType ->
                navigateSwitchToAnnualPlan(navigator, cancelRoute, navType)
            },
            DebugScreenOption("SwitchAnimationScreen")
            { navType ->
                navigateSwitchAnimation(navigator, cancelRoute, navType)
            },
            DebugScreenOption("FirstPaywallTrialModeScreen")
            { navType ->
                navigator.navigate(cancelRoute.firstPaywallTrialModeNavType("EMPTY").route())
            }
        )
    }

    // Reading dialogState.value here subscribes this composable, so the sign-up entry or a dialog
    // action writing a new DialogState triggers a recomposition with the new value.
    showDialog(dialogState.value)
    // Fills the width, paints the theme background, then pads past the status bar before adding
    // horizontal padding.
    Column(
        Modifier
            .fillMaxWidth()
            .background(color = colorResource(appTheme.backgroundColorRes()))
            .statusBarsPadding()
            .padding(horizontal = Dimens.getDefaultPadding())
    ) {
        // The title comes from a string resource, and a tap on the toolbar's action calls
        // navigateBack with the root navigator.
        Toolbar(
            theme = appTheme,
            title = stringResource(ResourceIds.debugElbeRexTitle),
            onClickAction = { navigateBack(navigator) },
        )
        Spacer(Modifier.height(Dimens.getDefaultSpacing()))
        // The list is a snapshot state list, so adding or removing entries would recompose the
        // items without rebuilding this screen.
        LazyColumn(
            content = {
                buildScreenOptions(screenOptions)
            }
        )
    }
}
