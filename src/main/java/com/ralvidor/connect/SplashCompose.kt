/*
 * Shows the splash screen until the launch view model emits a route string, then either navigates
 * to the resolved destination or handles an app update. resolveRoute turns a few fixed strings
 * into route objects and returns the rest unchanged, so update keys still reach the comparisons
 * against UpdateKeys. The view model holds the dialog state that AppDialog draws, and it receives
 * the result launcher only on the forced-update path.
 */
package com.ralvidor.connect

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.dialog.DialogState
import app.dialog.DialogType
import app.dialog.AppDialog
import app.navigation2.FeatureNavigatorViewModel
import com.ralvidor.connect.R
import app.update.UpdateKeys
import app.settings2.findActivity
import feature.BottomBarHolderApi
import intro.navigation.IntroNavigationGraph
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import oz.CancelFlowRouteProvider
import playstore.openPlayStore

/**
 * Each dependency defaults to a Koin lookup, and the navigator is the one registered under the
 * "root" qualifier.
 */
@Composable
fun SplashScreen(
    launchViewModel: LaunchViewModel = koinViewModel(),
    featureNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    splashScreenController: SplashScreenController = koinInject(),
    subscriptionNavigationApi: CancelFlowRouteProvider = koinInject(),
    bottomBarNavigationApi: BottomBarHolderApi = koinInject(),
) {
    val context = LocalContext.current
    // The launcher is remembered across recompositions, and when the started activity returns
    // anything but RESULT_OK the hosting activity is finished.
    val updateLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        finishActivityOnFailure(context, result)
    }
    val dialogState by launchViewModel.dialogState.collectAsStateWithLifecycle()

    AppDialog(dialogState)

    val navigationRoute by launchViewModel.navigationFlow.collectAsStateWithLifecycle(initialValue = null)

    // Restarts whenever a different route arrives, and the null initial value returns early, so
    // nothing happens before the first emission.
    LaunchedEffect(navigationRoute) {
        val route = navigationRoute ?: return@LaunchedEffect
        val resolvedRoute = resolveRoute(route, subscriptionNavigationApi, bottomBarNavigationApi)

        // Forced update: the splash is dismissed and the view model gets the launcher, so the
        // result callback above decides whether the app keeps running.
        if (resolvedRoute == UpdateKeys.INSTANCE.forceUpdateKey) {
            splashScreenController.dismiss()
            launchViewModel.setUpdateResultListener(updateLauncher)
            return@LaunchedEffect
        }

        // Anything other than the two update keys is a normal destination, such as the object
        // "intro" resolves to. popUpTo(0) inclusive clears the back stack, so Back cannot return
        // to the splash.
        if (UpdateKeys.INSTANCE.inAppUpdateKey != resolvedRoute && UpdateKeys.INSTANCE.updateKey != resolvedRoute) {
            splashScreenController.dismiss()
            featureNavigator.navigate(resolvedRoute) {
                popUpTo(0) { inclusive = true }
            }
            return@LaunchedEffect
        }

        // Only inAppUpdateKey or updateKey reach this point, and both show the Play Store dialog
        // after the popup is tracked.
        splashScreenController.dismiss()
        launchViewModel.trackVpnUpdatePopupShown()
        // A required update cannot be dismissed; dismissing it closes the app.
        val isDismissible = UpdateKeys.INSTANCE.inAppUpdateKey != resolvedRoute
        launchViewModel.showDialog(
            DialogState(
                show = true,
                dialogType = DialogType.SHOW_PLAY_STORE,
                canClose = isDismissible,
                onPositiveAction = {
                    launchViewModel.trackVpnUpdatePopupUpdateClicked()
                    openPlayStore(context)
                },
                onDismissAction = {
                    if (UpdateKeys.INSTANCE.inAppUpdateKey == resolvedRoute) {
                        (context as? AppCompatActivity)?.finish()
                    } else {
                        // For an optional update the close is tracked, then the view model clears
                        // the dialog and the pending update.
                        launchViewModel.trackVpnUpdatePopupClose()
                        launchViewModel.resetDialog()
                        launchViewModel.resetAppUpdate()
                    }
                },
            )
        )
    }

    // Before Android 12 there is no system splash screen, so the logo is drawn here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        Box(modifier = Modifier.fillMaxSize()) {
            Image(
                painter = painterResource(R.drawable.ic_splash),
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center),
            )
        }
    }
}

/**
 * Any result code other than RESULT_OK, such as RESULT_CANCELED, finishes the activity. If no
 * activity stands behind the context, nothing happens.
 */
private fun finishActivityOnFailure(context: Context, result: ActivityResult) {
    if (result.resultCode != Activity.RESULT_OK) {
        context.findActivity()?.finish()
    }
}

/**
 * Only "intro", "bottom bar", "first paywall", "LTO" and "Winback" become route objects, with
 * "SPLASH" passed to firstPaywallTrialModeNavType and brabeRelNavType. Any other string, an update
 * key for example, is returned unchanged, so the result type is Any.
 */
fun resolveRoute(
    route: String,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    bottomBarNavigationApi: BottomBarHolderApi,
): Any = when (route) {
    "intro" -> IntroNavigationGraph.introRouteProvider.route()
    "bottom bar" -> bottomBarNavigationApi.createBottomBar().route()
    "first paywall" -> subscriptionNavigationApi.firstPaywallTrialModeNavType("SPLASH").route()
    "LTO" -> subscriptionNavigationApi.brabeRelNavType("SPLASH").route()
    "Winback" -> subscriptionNavigationApi.winbackNavType().route()
    else -> route
}
