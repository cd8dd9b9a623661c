/*
 * Decides what a tap on connect or on a location does on the main screen, and turns VPN and
 * location state into ready-to-draw UI state. The subscription state, a Code subtype, goes through
 * one of three dispatchers: checkSubscriptionBanner, checkSubscriptionStatus or
 * dispatchDialogType. Each one either returns true so the caller can go on, or posts a DialogState
 * on MainViewModel whose callbacks later record analytics, clear the dialog and navigate through
 * FeatureNavigator. After that check, the connect paths test the network and VPN consent, then ask
 * VpnViewModel to connect or sync a location. Every dialog action that navigates clears the dialog
 * before it routes away.
 */
package com.main.presentation

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import analytics.AnalyticsApi
import analytics.AnalyticsProvider
import app.autoconnect.AutoConnectType
import app.clock.TimeFormatter
import app.dialog.DialogState
import app.dialog.DialogType
import app.flags2.FlagResolver
import app.locale.LocaleUtils
import app.location2.Location2
import app.navigation2.FeatureNavigator
import app.navigation2.FeatureNavigatorViewModel
import app.network.NetworkUtils
import app.paywall.PaywallViewModel
import app.res.ResourceIds
import oz.CancelFlowRouteProvider
import app.task.LocalAccountSource
import app.theme4.SnackbarState
import app.vpn.VpnApplication
import app.vpn.di.VpnViewModel
import webview.api.SupportDialogArgs
import auth2.Code
import auth2.ElevenUnits
import auth2.EightUnits
import auth2.FiveUnits
import auth2.FourUnits
import auth2.FourteenUnits
import auth2.NineUnits
import auth2.OneUnit
import auth2.SevenUnits
import auth2.SixUnits
import auth2.SpanUnits
import auth2.ThirteenUnits
import auth2.ThreeUnits
import auth2.TwelveUnits
import theme.AppTheme
import unnamed.ConnectionState
import kotlin.math.max
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Helper: handle open create-account action.
 */
private fun openCreateAccountDialog(
    viewModelMain: MainViewModel,
    navigatorViewModel: FeatureNavigatorViewModel,
    authNavigationApi: LocalAccountSource,
) {
    // Records the click before resetDialog, so the event is logged while the create-account dialog
    // is still the current state; only after that does the flow leave for the account route.
    viewModelMain.trackCreateAccountClicked()
    viewModelMain.resetDialog()
    // Builds the destination by asking LocalAccountSource for the route keyed
    // "CREATE_ACCOUNT_DIALOG" and passes its route() string to the shared navigator.
    FeatureNavigator.navigate(navigatorViewModel, authNavigationApi.accountRoute("CREATE_ACCOUNT_DIALOG").route())
}

/**
 * Close callback for the CREATE_ACCOUNT dialog posted by checkSubscriptionBanner. It records the
 * close and hides the dialog, with no navigation.
 */
private fun dismissCreateAccountDialog(viewModelMain: MainViewModel) {
    viewModelMain.trackCreateAccountPopupClosed()
    viewModelMain.resetDialog()
}

/**
 * Confirm callback for the NO_PAID_SUBSCRIPTION dialog in the banner path. It hides the dialog,
 * tags the renew click as "empty_subscription" and opens the upgrade flow with the DIALOG
 * placement, so the web fallback uses the dialog title.
 */
private fun openNoPaidSubscriptionDialog(
    viewModelMain: MainViewModel,
    navigatorViewModel: FeatureNavigatorViewModel,
    webViewNavigationApi: SupportDialogArgs,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    context: Context,
) {
    viewModelMain.resetDialog()
    viewModelMain.trackRenewClicked("empty_subscription")
    navigateToUpgradeDialog(
        navigatorViewModel = navigatorViewModel,
        webViewNavigationApi = webViewNavigationApi,
        subscriptionNavigationApi = subscriptionNavigationApi,
        utmSource = PromoPlacement.DIALOG,
        context = context,
    )
}

/**
 * Close callback paired with openNoPaidSubscriptionDialog. It uses the same "empty_subscription"
 * tag, so confirm and close events can be compared for that dialog.
 */
private fun dismissNoPaidSubscription(viewModelMain: MainViewModel) {
    viewModelMain.trackUpgradePopupClosed("empty_subscription")
    viewModelMain.resetDialog()
}

/**
 * Confirm callback for the EXPIRED_SUBSCRIPTION dialog shown for EightUnits. Its steps match the
 * no-paid helper except for the "subscription_end" tag.
 */
private fun openExpiredSubscriptionDialog(
    viewModelMain: MainViewModel,
    navigatorViewModel: FeatureNavigatorViewModel,
    webViewNavigationApi: SupportDialogArgs,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    context: Context,
) {
    viewModelMain.resetDialog()
    viewModelMain.trackRenewClicked("subscription_end")
    navigateToUpgradeDialog(
        navigatorViewModel = navigatorViewModel,
        webViewNavigationApi = webViewNavigationApi,
        subscriptionNavigationApi = subscriptionNavigationApi,
        utmSource = PromoPlacement.DIALOG,
        context = context,
    )
}

/**
 * Close callback for the EightUnits expired dialog, tagged "subscription_end".
 */
private fun dismissExpiredSubscription(viewModelMain: MainViewModel) {
    viewModelMain.trackUpgradePopupClosed("subscription_end")
    viewModelMain.resetDialog()
}

/**
 * Confirm callback used when ElevenUnits shows the EXPIRED_SUBSCRIPTION dialog. It runs the same
 * calls with the same tag as openExpiredSubscriptionDialog, so both states produce identical
 * analytics.
 */
private fun openLapsedSubscriptionDialog(
    viewModelMain: MainViewModel,
    navigatorViewModel: FeatureNavigatorViewModel,
    webViewNavigationApi: SupportDialogArgs,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    context: Context,
) {
    viewModelMain.resetDialog()
    viewModelMain.trackRenewClicked("subscription_end")
    navigateToUpgradeDialog(
        navigatorViewModel = navigatorViewModel,
        webViewNavigationApi = webViewNavigationApi,
        subscriptionNavigationApi = subscriptionNavigationApi,
        utmSource = PromoPlacement.DIALOG,
        context = context,
    )
}

/**
 * Close callback for the ElevenUnits expired dialog, matching dismissExpiredSubscription step for
 * step.
 */
private fun dismissLapsedSubscription(viewModelMain: MainViewModel) {
    viewModelMain.trackUpgradePopupClosed("subscription_end")
    viewModelMain.resetDialog()
}

/**
 * Check subscription banner state and handle it.
 *
 * @return true if it is possible to proceed further
 */
fun checkSubscriptionBanner(
    subscriptionState: Code,
    analyticsApi: AnalyticsApi,
    viewModelMain: MainViewModel,
    navigatorViewModel: FeatureNavigatorViewModel,
    authNavigationApi: LocalAccountSource,
    webViewNavigationApi: SupportDialogArgs,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    context: Context,
    bannerState: Boolean,
): Boolean {
    // A true bannerState skips every check below: nothing is tracked, no dialog is shown, and the
    // caller is told to proceed.
    if (bannerState) return true
    // Starts at false. Only the branches that set it let the caller go on, so every dialog branch
    // and the NineUnits branch return false.
    var status = false
    when (subscriptionState) {
        is FiveUnits -> {
            // For FiveUnits this path only logs a banner impression to the three providers and
            // lets the caller proceed. checkSubscriptionStatus handles the same state by blocking
            // with the out-of-slots dialog.
            analyticsApi.tracker().track(
                "show_out_of_slots_button_banner",
                AnalyticsProvider.AMPLITUDE, AnalyticsProvider.FIREBASE, AnalyticsProvider.KINESIS
            )
            status = true
        }
        is OneUnit -> {
            // Logs that the dialog was shown, then posts it. The onChangeType and onCloseDialog
            // lambdas capture the navigation arguments now and run only when the user taps a
            // button.
            viewModelMain.trackUserDialogShown()
            viewModelMain.showDialog(
                DialogState(
                    showDialog = true,
                    dialogType = DialogType.CREATE_ACCOUNT,
                    onChangeType = {
                        openCreateAccountDialog(
                            viewModelMain = viewModelMain,
                            authNavigationApi = authNavigationApi,
                            navigatorViewModel = navigatorViewModel,
                        )
                    },
                    onCloseDialog = {
                        dismissCreateAccountDialog(
                            viewModelMain = viewModelMain
                        )
                    }
                )
            )
        }
        is ThreeUnits -> {
            // ThreeUnits logs its banner event to all three providers and proceeds.
            analyticsApi.tracker().track(
                "show_get_more_button_banner",
                AnalyticsProvider.AMPLITUDE, AnalyticsProvider.FIREBASE, AnalyticsProvider.KINESIS
            )
            status = true
        }
        is FourUnits -> {
            // FourUnits logs a buy-more banner event and proceeds, whereas checkSubscriptionStatus
            // shows the TRIAL_END dialog for it.
            analyticsApi.tracker().track(
                "show_buy_more_button_banner",
                AnalyticsProvider.AMPLITUDE, AnalyticsProvider.FIREBASE, AnalyticsProvider.KINESIS
            )
            status = true
        }
        is SevenUnits, is ThirteenUnits -> {
            // These states proceed with no event and no dialog.
            status = true
        }
        is SixUnits, is FourteenUnits -> {
            // SixUnits and FourteenUnits share the no-paid dialog. trackRenewShown receives the
            // state object itself, so the event can tell the two apart.
            viewModelMain.trackRenewShown(subscriptionState)
            viewModelMain.showDialog(
                DialogState(
                    showDialog = true,
                    dialogType = DialogType.NO_PAID_SUBSCRIPTION,
                    onChangeType = {
                        openNoPaidSubscriptionDialog(
                            viewModelMain = viewModelMain,
                            navigatorViewModel = navigatorViewModel,
                            webViewNavigationApi = webViewNavigationApi,
                            subscriptionNavigationApi = subscriptionNavigationApi,
                            context = context,
                        )
                    },
                    onCloseDialog = {
                        dismissNoPaidSubscription(
                            viewModelMain = viewModelMain,
                        )
                    }
                )
            )
        }
        is TwelveUnits -> {
            // TwelveUnits proceeds silently.
            status = true
        }
        is EightUnits -> {
            // EightUnits logs the renew impression and blocks behind the EXPIRED_SUBSCRIPTION
            // dialog.
            viewModelMain.trackRenewShown(subscriptionState)
            viewModelMain.showDialog(
                DialogState(
                    showDialog = true,
                    dialogType = DialogType.EXPIRED_SUBSCRIPTION,
                    onChangeType = {
                        openExpiredSubscriptionDialog(
                            viewModelMain = viewModelMain,
                            navigatorViewModel = navigatorViewModel,
                            webViewNavigationApi = webViewNavigationApi,
                            subscriptionNavigationApi = subscriptionNavigationApi,
                            context = context,
                        )
                    },
                    onCloseDialog = {
                        dismissExpiredSubscription(
                            viewModelMain = viewModelMain,
                        )
                    },
                )
            )
        }
        is ElevenUnits -> {
            // ElevenUnits shows the same EXPIRED_SUBSCRIPTION dialog type as EightUnits but wires
            // the lapsed callbacks, which behave the same.
            viewModelMain.trackRenewShown(subscriptionState)
            viewModelMain.showDialog(
                DialogState(
                    showDialog = true,
                    dialogType = DialogType.EXPIRED_SUBSCRIPTION,
                    onChangeType = {
                        openLapsedSubscriptionDialog(
                            viewModelMain = viewModelMain,
                            navigatorViewModel = navigatorViewModel,
                            webViewNavigationApi = webViewNavigationApi,
                            subscriptionNavigationApi = subscriptionNavigationApi,
                            context = context,
                        )
                    },
                    onCloseDialog = {
                        dismissLapsedSubscription(
                            viewModelMain = viewModelMain,
                        )
                    },
                )
            )
        }
        is SpanUnits -> {
            // SpanUnits proceeds here with no dialog. In checkSubscriptionStatus it shows
            // SECOND_TRIAL and blocks instead.
            status = true
        }
        is NineUnits -> Unit
    }

    // Returns true only from the FiveUnits, ThreeUnits, FourUnits, SevenUnits, ThirteenUnits,
    // TwelveUnits and SpanUnits branches.
    return status
}

/**
 * Dispatch dialog type for the subscription state.
 *
 * @return true if it is possible to proceed further
 */
fun dispatchDialogType(
    subscriptionState: Code,
    showDialogAction: (DialogType) -> Unit,
): Boolean {
    // Maps each state to an optional dialog type without building any dialog itself; the caller's
    // showDialogAction decides how to render it. The when is an expression with no else, so a new
    // Code subtype must be listed here before this compiles. For example, FourUnits invokes the
    // callback once with TRIAL_END and returns false.
    return when (subscriptionState) {
        is FiveUnits -> {
            // Out of slots always blocks, and the callback gets OUT_OF_SLOTS so the caller can
            // attach its button map.
            showDialogAction.invoke(DialogType.OUT_OF_SLOTS)
            false
        }

        is OneUnit -> {
            // OneUnit blocks without invoking the callback, so the caller shows no dialog.
            false
        }

        is SevenUnits, is ThreeUnits -> {
            // SevenUnits and ThreeUnits let the caller proceed with no callback.
            true
        }

        is EightUnits, is ElevenUnits -> {
            // Both expired states collapse to one dialog type; the callback cannot tell them
            // apart.
            showDialogAction.invoke(DialogType.EXPIRED_SUBSCRIPTION)
            false
        }

        is FourUnits -> {
            // FourUnits is reported as TRIAL_END and blocks.
            showDialogAction.invoke(DialogType.TRIAL_END)
            false
        }

        is NineUnits, is SpanUnits -> {
            // NineUnits and SpanUnits block silently with no callback.
            false
        }

        is TwelveUnits, is ThirteenUnits -> {
            // TwelveUnits and ThirteenUnits proceed.
            true
        }

        is SixUnits, is FourteenUnits -> {
            // SixUnits and FourteenUnits are reported as NO_PAID_SUBSCRIPTION and block.
            showDialogAction.invoke(DialogType.NO_PAID_SUBSCRIPTION)
            false
        }
    }
}

/**
 * Check all possible subscription status.
 *
 * @return true if it is possible to proceed further
 */
fun checkSubscriptionStatus(
    analyticsApi: AnalyticsApi,
    subscriptionState: Code,
    viewModelMain: MainViewModel,
    subscriptionsViewModel: PaywallViewModel,
    navigatorViewModel: FeatureNavigatorViewModel,
    webViewNavigationApi: SupportDialogArgs,
    authNavigationApi: LocalAccountSource,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    networkUtils: NetworkUtils,
    context: Context,
    bannerState: Boolean,
): Boolean {
    // As in the banner check, a true bannerState bypasses every state and reports true without
    // side effects.
    if (bannerState) return true
    // Each branch returns on its own, so exactly one outcome is reached for any state and nothing
    // follows the when.
    when (subscriptionState) {
        is OneUnit -> {
            // Uses the create-account helpers declared further down, which do the same work as the
            // banner-path pair.
            viewModelMain.trackUserDialogShown()
            viewModelMain.showDialog(
                DialogState(
                    showDialog = true,
                    dialogType = DialogType.CREATE_ACCOUNT,
                    onChangeType = {
                        openCreateAccountScreen(
                            viewModelMain = viewModelMain,
                            authNavigationApi = authNavigationApi,
                            navigatorViewModel = navigatorViewModel,
                        )
                    },
                    onCloseDialog = {
                        dismissCreateAccountScreen(
                            viewModelMain = viewModelMain,
                        )
                    },
                )
            )
            // Blocks the connect while the create-account dialog is up; the dialog's own callbacks
            // take over from here.
            return false
        }

        is FiveUnits -> {
            // Delegates to showOutOfSlotsDialog, which builds the three-button dialog and needs
            // the paywall view model for its log-out action.
            showOutOfSlotsDialog(
                viewModelMain = viewModelMain,
                subscriptionViewModel = subscriptionsViewModel,
                networkUtils = networkUtils,
                navigatorViewModel = navigatorViewModel,
                webViewNavigationApi = webViewNavigationApi,
            )
            // Always blocks after the out-of-slots dialog is posted.
            return false
        }

        is NineUnits -> {
            // NineUnits blocks silently here too.
            return false
        }

        is ThreeUnits -> {
            // This path logs the get-more banner event to AMPLITUDE only; the banner path sends
            // the same event to three providers.
            analyticsApi.tracker().track(
                "show_get_more_button_banner",
                AnalyticsProvider.AMPLITUDE
            )
            // ThreeUnits proceeds after logging.
            return true
        }

        is FourUnits -> {
            // Logs a buy-more banner impression before posting the TRIAL_END dialog.
            viewModelMain.trackBuyMoreBannerShown()
            // The only dialog in this function with a cancelDialog callback. Cancelling runs
            // onDialogDismissed and clears the dialog without any event.
            viewModelMain.showDialog(
                DialogState(
                    showDialog = true,
                    dialogType = DialogType.TRIAL_END,
                    onChangeType = {
                        openTrialEndDialog(
                            viewModelMain = viewModelMain,
                            navigatorViewModel = navigatorViewModel,
                            webViewNavigationApi = webViewNavigationApi,
                            subscriptionNavigationApi = subscriptionNavigationApi,
                            context = context,
                        )
                    },
                    onCloseDialog = {
                        onTrialEndDismissed(
                            viewModelMain = viewModelMain,
                        )
                    },
                    cancelDialog = {
                        onDialogDismissed(
                            viewModelMain = viewModelMain,
                        )
                    }
                )
            )
            // Blocks while the trial-end dialog is open.
            return false
        }

        is SpanUnits -> {
            // SpanUnits logs the same buy-more impression as FourUnits but shows SECOND_TRIAL with
            // its own callbacks.
            viewModelMain.trackBuyMoreBannerShown()
            viewModelMain.showDialog(
                DialogState(
                    showDialog = true,
                    dialogType = DialogType.SECOND_TRIAL,
                    onChangeType = {
                        openTrialEndFollowUpDialog(
                            viewModelMain = viewModelMain,
                            navigatorViewModel = navigatorViewModel,
                            webViewNavigationApi = webViewNavigationApi,
                            subscriptionNavigationApi = subscriptionNavigationApi,
                            context = context,
                        )
                    },
                    onCloseDialog = {
                        onSecondTrialDismissed(
                            viewModelMain = viewModelMain,
                        )
                    }
                )
            )
            // Blocks while the second-trial dialog is open.
            return false
        }

        is EightUnits -> {
            // EightUnits logs the renew impression with the state, then shows the expired dialog
            // with the ended-subscription callbacks.
            viewModelMain.trackRenewShown(subscriptionState)
            viewModelMain.showDialog(
                DialogState(
                    showDialog = true,
                    dialogType = DialogType.EXPIRED_SUBSCRIPTION,
                    onChangeType = {
                        openEndedSubscriptionDialog(
                            viewModelMain = viewModelMain,
                            navigatorViewModel = navigatorViewModel,
                            webViewNavigationApi = webViewNavigationApi,
                            subscriptionNavigationApi = subscriptionNavigationApi,
                            context = context,
                        )
                    },
                    onCloseDialog = {
                        dismissEndedSubscription(
                            viewModelMain = viewModelMain,
                        )
                    },
                )
            )
            return false
        }

        is SixUnits, is FourteenUnits -> {
            // Unlike the banner path, no renew impression is logged before this dialog is posted.
            viewModelMain.showDialog(
                DialogState(
                    showDialog = true,
                    dialogType = DialogType.NO_PAID_SUBSCRIPTION,
                    onChangeType = {
                        openEmptySubscriptionDialog(
                            viewModelMain = viewModelMain,
                            navigatorViewModel = navigatorViewModel,
                            webViewNavigationApi = webViewNavigationApi,
                            subscriptionNavigationApi = subscriptionNavigationApi,
                            context = context,
                        )
                    },
                    onCloseDialog = {
                        dismissEmptySubscription(
                            viewModelMain = viewModelMain,
                        )
                    },
                )
            )
            return false
        }

        is ElevenUnits -> {
            // ElevenUnits repeats the EightUnits flow with the terminated-subscription callbacks,
            // which match the ended ones.
            viewModelMain.trackRenewShown(subscriptionState)
            viewModelMain.showDialog(
                DialogState(
                    showDialog = true,
                    dialogType = DialogType.EXPIRED_SUBSCRIPTION,
                    onChangeType = {
                        openTerminatedSubscriptionDialog(
                            viewModelMain = viewModelMain,
                            navigatorViewModel = navigatorViewModel,
                            webViewNavigationApi = webViewNavigationApi,
                            subscriptionNavigationApi = subscriptionNavigationApi,
                            context = context,
                        )
                    },
                    onCloseDialog = {
                        dismissTerminatedSubscription(
                            viewModelMain = viewModelMain,
                        )
                    },
                )
            )
            return false
        }

        is SevenUnits, is ThirteenUnits -> {
            // Proceeds with no event.
            return true
        }

        is TwelveUnits -> {
            // TwelveUnits proceeds on its own branch, with the same result as the one above.
            return true
        }
    }
}

/**
 * Helper method: open trial end dialog.
 */
private fun openTrialEndDialog(
    viewModelMain: MainViewModel,
    navigatorViewModel: FeatureNavigatorViewModel,
    webViewNavigationApi: SupportDialogArgs,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    context: Context,
) {
    // Confirm callback for TRIAL_END. It logs an upgrade-continue event tagged "trial_end" rather
    // than a renew click, then opens the upgrade flow.
    viewModelMain.resetDialog()
    viewModelMain.trackUpgradePopupContinue("trial_end")
    navigateToUpgradeDialog(
        navigatorViewModel = navigatorViewModel,
        webViewNavigationApi = webViewNavigationApi,
        subscriptionNavigationApi = subscriptionNavigationApi,
        utmSource = PromoPlacement.DIALOG,
        context = context,
    )
}

/**
 * Close callback for TRIAL_END; it clears the dialog without logging anything.
 */
private fun onTrialEndDismissed(viewModelMain: MainViewModel) {
    viewModelMain.resetDialog()
}

/**
 * Close callback for SECOND_TRIAL; it clears the dialog without logging anything.
 */
private fun onSecondTrialDismissed(viewModelMain: MainViewModel) {
    viewModelMain.resetDialog()
}

/**
 * Confirm callback for the EightUnits expired dialog in checkSubscriptionStatus, tagged
 * "subscription_end".
 */
private fun openEndedSubscriptionDialog(
    viewModelMain: MainViewModel,
    navigatorViewModel: FeatureNavigatorViewModel,
    webViewNavigationApi: SupportDialogArgs,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    context: Context,
) {
    viewModelMain.resetDialog()
    viewModelMain.trackRenewClicked("subscription_end")
    navigateToUpgradeDialog(
        navigatorViewModel = navigatorViewModel,
        webViewNavigationApi = webViewNavigationApi,
        subscriptionNavigationApi = subscriptionNavigationApi,
        utmSource = PromoPlacement.DIALOG,
        context = context,
    )
}

/**
 * Close callback for that dialog; it logs before clearing.
 */
private fun dismissEndedSubscription(viewModelMain: MainViewModel) {
    viewModelMain.trackUpgradePopupClosed("subscription_end")
    viewModelMain.resetDialog()
}

/**
 * Cancel callback for TRIAL_END, separate from the close button; it only clears the dialog.
 */
private fun onDialogDismissed(viewModelMain: MainViewModel) {
    viewModelMain.resetDialog()
}

/**
 * Helper method: open create account screen.
 */
private fun openCreateAccountScreen(
    viewModelMain: MainViewModel,
    authNavigationApi: LocalAccountSource,
    navigatorViewModel: FeatureNavigatorViewModel,
) {
    // Runs the same sequence as openCreateAccountDialog: log the click, clear the dialog, then
    // route to the account screen keyed "CREATE_ACCOUNT_DIALOG".
    viewModelMain.trackCreateAccountClicked()
    viewModelMain.resetDialog()
    FeatureNavigator.navigate(navigatorViewModel, authNavigationApi.accountRoute("CREATE_ACCOUNT_DIALOG").route())
}

/**
 * Close callback for the create-account dialog in checkSubscriptionStatus.
 */
private fun dismissCreateAccountScreen(viewModelMain: MainViewModel) {
    viewModelMain.trackCreateAccountPopupClosed()
    viewModelMain.resetDialog()
}

/**
 * Confirm callback for the no-paid dialog in checkSubscriptionStatus. It uses the
 * "empty_subscription" tag and the DIALOG placement.
 */
private fun openEmptySubscriptionDialog(
    viewModelMain: MainViewModel,
    navigatorViewModel: FeatureNavigatorViewModel,
    webViewNavigationApi: SupportDialogArgs,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    context: Context,
) {
    viewModelMain.resetDialog()
    viewModelMain.trackRenewClicked("empty_subscription")
    navigateToUpgradeDialog(
        navigatorViewModel = navigatorViewModel,
        webViewNavigationApi = webViewNavigationApi,
        subscriptionNavigationApi = subscriptionNavigationApi,
        utmSource = PromoPlacement.DIALOG,
        context = context
    )
}

/**
 * Close callback for that no-paid dialog.
 */
private fun dismissEmptySubscription(viewModelMain: MainViewModel) {
    viewModelMain.trackUpgradePopupClosed("empty_subscription")
    viewModelMain.resetDialog()
}

/**
 * Confirm callback for the ElevenUnits expired dialog in checkSubscriptionStatus.
 */
private fun openTerminatedSubscriptionDialog(
    viewModelMain: MainViewModel,
    navigatorViewModel: FeatureNavigatorViewModel,
    webViewNavigationApi: SupportDialogArgs,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    context: Context,
) {
    viewModelMain.resetDialog()
    viewModelMain.trackRenewClicked("subscription_end")
    navigateToUpgradeDialog(
        navigatorViewModel = navigatorViewModel,
        webViewNavigationApi = webViewNavigationApi,
        subscriptionNavigationApi = subscriptionNavigationApi,
        utmSource = PromoPlacement.DIALOG,
        context = context,
    )
}

/**
 * Close callback for the ElevenUnits expired dialog.
 */
private fun dismissTerminatedSubscription(viewModelMain: MainViewModel) {
    viewModelMain.trackUpgradePopupClosed("subscription_end")
    viewModelMain.resetDialog()
}

/**
 * Confirm callback for SECOND_TRIAL. It sends the same "trial_end" continue event as the first
 * trial dialog, so analytics cannot tell the two apart.
 */
private fun openTrialEndFollowUpDialog(
    viewModelMain: MainViewModel,
    navigatorViewModel: FeatureNavigatorViewModel,
    webViewNavigationApi: SupportDialogArgs,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    context: Context,
) {
    viewModelMain.resetDialog()
    viewModelMain.trackUpgradePopupContinue("trial_end")
    navigateToUpgradeDialog(
        navigatorViewModel = navigatorViewModel,
        webViewNavigationApi = webViewNavigationApi,
        subscriptionNavigationApi = subscriptionNavigationApi,
        utmSource = PromoPlacement.DIALOG,
        context = context,
    )
}

/**
 * Whether VPN permission is granted.
 */
fun isVpnPermissionGranted(): Boolean {
    // VpnService.prepare returns null once the app already holds VPN consent, so a null result
    // means granted. It uses the application-wide context holder instead of taking a context.
    return VpnService.prepare(VpnApplication.contextHolder.get()) == null
}

/**
 * Open WebView if network is connected.
 */
fun openWebViewIfOnline(
    networkUtils: NetworkUtils,
    mainViewModel: MainViewModel,
    webViewNavigationApi: SupportDialogArgs,
    navigatorViewModel: FeatureNavigatorViewModel,
    context: Context,
) {
    // Offline taps show the network error snackbar and return before any navigation.
    if (!networkUtils.isConnected()) {
        mainViewModel.showSnackbar(
            snackbarState = SnackbarState(
                showSnackbar = true,
                message = context.getString(ResourceIds.networkErrorMessage)
            )
        )
        return
    }
    // Opens the web view with the support and privacy flags set; the title and dismiss label come
    // from string resources.
    FeatureNavigator.navigate(
        navigatorViewModel = navigatorViewModel,
        route = webViewNavigationApi.webViewArgs(
            title = context.getString(ResourceIds.webTitle),
            label = context.getString(ResourceIds.dismissLabel),
            support = true,
            privacy = true,
        ).route()
    )
}

/**
 * Open Play Store subscription management.
 */
fun openSubscriptionManagement(
    context: Context,
    packageName: String,
    sku: String?,
) {
    // A non-null sku adds a sku parameter ahead of the package. With sku "s" and package "p" the
    // query is "?sku=s&package=p"; with a null sku it is just "?package=p".
    val intent = sku?.let {
        Intent(
            Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/account/subscriptions" +
                        "?sku=$it" +
                        "&package=$packageName"
            )
        )
    } ?: Intent(
        Intent.ACTION_VIEW, Uri.parse(
            "https://play.google.com/store/account/subscriptions" +
                    "?package=$packageName"
        )
    )
    // Starts an ACTION_VIEW intent for the Play subscriptions page. If no installed app can handle
    // it, startActivity throws ActivityNotFoundException.
    context.startActivity(intent)
}

/**
 * Navigate to upgrade dialog that depends from locale: native or web.
 */
fun navigateToUpgradeDialog(
    navigatorViewModel: FeatureNavigatorViewModel,
    webViewNavigationApi: SupportDialogArgs,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    utmSource: PromoPlacement,
    context: Context,
) {
    // The locale check picks the route: supported locales get the in-app upgrade dialog, and all
    // others fall back to a web view.
    if (LocaleUtils.isSupported(context)) {
        FeatureNavigator.navigate(
            navigatorViewModel,
            subscriptionNavigationApi.dialogRoute("UPGRADE_SUBSCRIPTION_DIALOG").route(),
        )
    } else {
        // The web fallback picks its title from the placement: BANNER gets the banner title, and
        // any other value gets the dialog title. Every caller in this code passes DIALOG. The
        // terms flag is set here, while the other web views set support and privacy.
        FeatureNavigator.navigate(
            navigatorViewModel,
            webViewNavigationApi.webViewArgs(
                title = context.getString(
                    if (utmSource == PromoPlacement.BANNER) {
                        ResourceIds.upgradeTitleBanner
                    } else {
                        ResourceIds.upgradeTitleDialog
                    }
                ),
                label = context.getString(ResourceIds.dismissLabel),
                terms = true,
            ).route(),
        )
    }
}

/**
 * Start WebView with pricing dialog.
 */
fun openPricingWebViewIfOnline(
    networkUtils: NetworkUtils,
    mainViewModel: MainViewModel,
    webViewNavigationApi: SupportDialogArgs,
    navigatorViewModel: FeatureNavigatorViewModel,
    context: Context,
) {
    // Same offline guard as openWebViewIfOnline: show the snackbar and do not navigate.
    if (!networkUtils.isConnected()) {
        mainViewModel.showSnackbar(
            snackbarState = SnackbarState(
                showSnackbar = true,
                message = context.getString(ResourceIds.networkErrorMessage)
            )
        )
        return
    }

    // Opens the pricing page in the web view with the support and privacy flags set.
    FeatureNavigator.navigate(
        navigatorViewModel,
        route = webViewNavigationApi.webViewArgs(
            title = context.getString(ResourceIds.pricingTitle),
            label = context.getString(ResourceIds.dismissLabel),
            support = true,
            privacy = true,
        ).route()
    )
}

/**
 * Handles the connect button. It runs a fixed gate sequence: network, then the double-location
 * conflict, then the subscription check, then VPN consent, and only then the toggle. Any failing
 * gate returns early, so connectOrDisconnect runs only when all of them pass.
 */
fun onConnectClick(
    networkUtils: NetworkUtils,
    viewModelMain: MainViewModel,
    vpnViewModel: VpnViewModel,
    subscriptionViewModel: PaywallViewModel,
    analyticsApi: AnalyticsApi,
    subscriptionState: Code,
    navigatorViewModel: FeatureNavigatorViewModel,
    webViewNavigationApi: SupportDialogArgs,
    authNavigationApi: LocalAccountSource,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    launcher: ActivityResultLauncher<IntentSenderRequest>,
    bannerState: Boolean,
    context: Context,
) {
    if (!networkUtils.isConnected()) {
        viewModelMain.showSnackbar(
            snackbarState = SnackbarState(
                showSnackbar = true,
                message = context.getString(ResourceIds.networkErrorMessage)
            )
        )
        return
    }
    // A double VPN location cannot be used with protocol 4: show the conflict dialog
    val viaLocation = viewModelMain.expiredBannerFlow.value
    val state = vpnViewModel.connectionLabelFlow.value
    // All conditions must hold: both values non-null, the label equal to 4, and a non-empty via
    // country code and via name. For example, a label of 3, or an empty viaName, skips the dialog.
    if (viaLocation != null && state != null &&
        state == 4 && viaLocation.viaCountryCode.isNotEmpty() && viaLocation.viaName.isNotEmpty()
    ) {
        // Logs the conflict impression before posting the NOT_AVAILABLE_SS_PROTOCOL dialog. Both
        // buttons only log their own event and clear the dialog; neither one connects.
        viewModelMain.trackDoubleVpnConflictShown()
        viewModelMain.showDialog(
            DialogState(
                showDialog = true,
                dialogType = DialogType.NOT_AVAILABLE_SS_PROTOCOL,
                onChangeType = {
                    viewModelMain.trackDoubleVpnConflictContinue()
                    viewModelMain.resetDialog()
                },
                onCloseDialog = {
                    viewModelMain.trackDoubleVpnConflictClosed()
                    viewModelMain.resetDialog()
                }
            )
        )
        // Stops the connect attempt while the conflict dialog is shown.
        return
    }

    // Passes bannerState through, so a true value skips every subscription dialog and goes
    // straight to the permission check.
    val check = checkSubscriptionStatus(
        analyticsApi = analyticsApi,
        subscriptionState = subscriptionState,
        viewModelMain = viewModelMain,
        subscriptionsViewModel = subscriptionViewModel,
        navigatorViewModel = navigatorViewModel,
        webViewNavigationApi = webViewNavigationApi,
        authNavigationApi = authNavigationApi,
        subscriptionNavigationApi = subscriptionNavigationApi,
        networkUtils = networkUtils,
        context = context,
        bannerState = bannerState
    )
    // A false result means a dialog was posted or the state blocks silently; the dialog's
    // callbacks handle what happens next.
    if (!check) return

    // Without consent, this call only launches the system prompt and returns; it makes no connect
    // attempt.
    if (!isVpnPermissionGranted()) {
        requestVpnPermission(
            viewModelMain = viewModelMain,
            context = context,
            launcher = launcher
        )
        return
    }

    // connectOrDisconnect toggles the tunnel and returns a Boolean. Location sync observation
    // starts only when that result is true.
    val connected = vpnViewModel.connectOrDisconnect()
    if (connected) {
        viewModelMain.observeLocationSync()
    }
}

/**
 * Launching the VPN permissions intent.
 */
fun requestVpnPermission(
    viewModelMain: MainViewModel,
    context: Context,
    launcher: ActivityResultLauncher<IntentSenderRequest>,
) {
    // A null prepare result means consent already exists, so nothing is launched and no popup
    // event is logged.
    val vpnPermissionIntent = VpnService.prepare(context) ?: return
    // Wraps the consent intent in an immutable PendingIntent with a fixed request code so it can
    // go through the IntentSenderRequest launcher. The safe cast yields null when the context is
    // not an AppCompatActivity.
    val pendingIntent = PendingIntent.getActivity(
        context as? AppCompatActivity,
        1024,
        vpnPermissionIntent,
        PendingIntent.FLAG_IMMUTABLE,
    )!!
    // Builds the request from the PendingIntent, launches it through the caller's launcher, and
    // logs the popup after the launch.
    val activityCode = IntentSenderRequest.Builder(pendingIntent).build()
    launcher.launch(activityCode)
    viewModelMain.trackVpnPopupShown()
}

/**
 * Resolve connection state.
 *
 * @param state connection state
 * @param labelColor label color code
 * @param protocolLabel protocol label resource id
 * @param connectedTimeMillis time in milliseconds
 */
@Composable
fun resolveConnectionState(
    state: ConnectionState,
    labelColor: Int?,
    protocolLabel: Int?,
    connectedTimeMillis: Long? = null,
    timeUtils: TimeFormatter,
    theme: AppTheme,
): MainScreenConnectionState {
    // Only a labelColor of exactly 5 sets colorDoubleVpn; a null labelColor gives false.
    val colorDoubleVpn = labelColor?.let { it == 5 } ?: false
    // When colorDoubleVpn is true, the caller's protocolLabel resource is used as is and the table
    // below is skipped.
    val colorLabelResId = if (colorDoubleVpn) {
        protocolLabel
    } else {
        // Maps the codes 1, 0, 6, 4 and 7 to label resources. Any other value, or null, gives
        // null. For example, labelColor 6 yields labelSix, and labelColor 3 yields null, so the
        // label falls back to labelText.
        when (labelColor) {
            1 -> ResourceIds.labelOne
            0 -> ResourceIds.labelZero
            6 -> ResourceIds.labelSix
            4 -> ResourceIds.labelFour
            7 -> ResourceIds.labelSeven
            else -> null
        }
    }
    // Fallback text used whenever no label resource was resolved.
    val labelText = ""

    // An exhaustive when over ConnectionState. Each branch reads resources through stringResource,
    // which is why this function must be @Composable.
    return when (state) {
        // UNKNOWN is drawn exactly like DISCONNECTED.
        ConnectionState.UNKNOWN, ConnectionState.DISCONNECTED -> {
            val connectionStateText = stringResource(ResourceIds.disconnected)
            val connectionStateResId = theme.disconnectedColor()
            // Outside the connected state, colorDoubleVpn ignores protocolLabel and always shows
            // the protocolNone string.
            val label = if (colorDoubleVpn) {
                stringResource(ResourceIds.protocolNone)
            } else {
                colorLabelResId?.let {
                    stringResource(it)
                } ?: labelText
            }
            MainScreenConnectionState(
                text = connectionStateText,
                connectionStateResColor = connectionStateResId,
                labelText = label,
            )
        }

        // CONNECTING, CONFIGURATION and RECONNECT share one look: the connecting text, badge and
        // color, with syncInProgress set to true.
        ConnectionState.CONNECTING,
        ConnectionState.CONFIGURATION, ConnectionState.RECONNECT,
            -> {
            val connectionStateText = stringResource(ResourceIds.connecting)
            val badgeRes = theme.connectingBadgeRes()
            val connectionStateResId = theme.connectingColor()
            val label = if (colorDoubleVpn) {
                stringResource(ResourceIds.protocolNone)
            } else {
                colorLabelResId?.let {
                    stringResource(it)
                } ?: labelText
            }
            // doubleVpn is passed as false explicitly for the in-progress states.
            MainScreenConnectionState(
                text = connectionStateText,
                syncInProgress = true,
                connectionStateResColor = connectionStateResId,
                badgeRes = badgeRes,
                doubleVpn = false,
                labelText = label,
            )
        }

        ConnectionState.CONNECTED -> {
            val connectionStateText = stringResource(ResourceIds.connected)

            // The fixed freemium window is 2 hours, which is 7,200,000 ms.
            val freemiumDuration = 2.toDuration(DurationUnit.HOURS).inWholeMilliseconds
            // Shows the time left in the window, clamped at zero. For example, 5,400,000 ms
            // connected leaves 1,800,000 ms to format, and anything past 2 hours formats 0. A null
            // time shows the literal full window. The leading space is part of the text.
            val freemiumTimerText =
                " ${connectedTimeMillis?.let { timeUtils.formatTime(max(0L, freemiumDuration - it)) }
                    ?: "02:00:00"}"
            // Elapsed-time text, formatted by TimeFormatter. A null time shows a zero literal, and
            // a leading space is added here as well.
            val timerText = " ${connectedTimeMillis?.let { timeUtils.formatTime(it) } ?: "00:00:00"}"
            val connectionStateResId = theme.connectedColor()
            // When connected and colorDoubleVpn is true, the protocolLabel string is inserted into
            // countdownFormat. A null protocolLabel falls back to labelText.
            val label = if (colorDoubleVpn) {
                colorLabelResId?.let {
                    stringResource(ResourceIds.countdownFormat, stringResource(it))
                } ?: labelText
            } else {
                colorLabelResId?.let { stringResource(it) } ?: labelText
            }
            MainScreenConnectionState(
                text = connectionStateText,
                syncInProgress = false,
                timerText = timerText,
                connectionStateResColor = connectionStateResId,
                labelText = label,
                freemiumTimer = freemiumTimerText,
            )
        }

        // The disconnecting state reuses the disconnected color but adds its own badge, and sets
        // doubleVpn to false.
        ConnectionState.DISCONNECTING -> {
            val connectionStateText = stringResource(ResourceIds.disconnecting)
            val connectionStateResId = theme.disconnectedColor()
            val badgeRes = theme.disconnectingBadgeRes()
            val label = if (colorDoubleVpn) {
                stringResource(ResourceIds.protocolNone)
            } else {
                colorLabelResId?.let {
                    stringResource(it)
                } ?: labelText
            }
            MainScreenConnectionState(
                text = connectionStateText,
                connectionStateResColor = connectionStateResId,
                badgeRes = badgeRes,
                doubleVpn = false,
                labelText = label,
            )
        }
    }
}

/**
 * Get current location state.
 *
 * @param location current location
 */
@Composable
fun resolveCurrentLocation(
    location: Location2?,
    theme: AppTheme,
    synchronizing: Boolean,
): MainScreenCurrentLocationState {
    // The synchronizing flag takes priority over the location, even a null one. It shows the
    // current-location label as both name and description, with the selected-location icon.
    return if (synchronizing) {
        MainScreenCurrentLocationState(
            enabled = true,
            name = stringResource(ResourceIds.currentLocationLabel),
            description = stringResource(ResourceIds.currentLocationLabel),
            iconResId = theme.selectedLocationIconRes(),
            limitReached = false,
        )
    } else {
        // A null location or an empty region gives a disabled entry with the no-location label and
        // no icon.
        if (location == null || location.region.isEmpty()) {
            MainScreenCurrentLocationState(
                enabled = false,
                name = stringResource(ResourceIds.noLocationLabel),
                description = null,
                iconResId = null,
            )
        } else {
            // The context is read only in this branch, where the flag lookups need it.
            val context = LocalContext.current

            // A location counts as double only when both its via and target country codes are
            // non-empty. It then carries two local flags plus both remote icons, and iconResId is
            // null. This test runs before the optimal check, so an optimal double location still
            // renders as double, with optimal set from the location.
            if (location.viaCountryCode.isNotEmpty() && location.targetCountryCode.isNotEmpty()) {
                val optimalLocation = location.isOptimalLocation
                val description = location.description
                val name = location.name
                val viaFlagResId = FlagResolver.instance.getFlagDrawableId(context, location.viaCountryCode)
                val targetFlagResId = FlagResolver.instance.getFlagDrawableId(context, location.targetCountryCode)
                val targetIcon = location.targetCountryIconRemote
                val viaIcon = location.viaCountryIconRemote

                MainScreenCurrentLocationState(
                    enabled = true,
                    doubleVpn = true,
                    optimal = optimalLocation,
                    viaFlagResId = viaFlagResId,
                    viaIconRemote = viaIcon,
                    targetFlagResId = targetFlagResId,
                    targetIconRemote = targetIcon,
                    name = name,
                    description = description,
                    iconResId = null,
                )
            } else if (location.isOptimalLocation) {
                val description = location.description
                val name = location.name

                MainScreenCurrentLocationState(
                    enabled = true,
                    doubleVpn = false,
                    optimal = true,
                    name = name,
                    description = description,
                    iconResId = theme.optimalLocationIconRes(),
                )
            } else {
                // Any other location shows its country flag from FlagResolver, plus the remote
                // icon.
                val iconRes = FlagResolver.instance.getFlagDrawableId(context, location.countryCode)
                val iconRemote = location.countryIconRemote
                val description = location.description
                val name = location.name

                MainScreenCurrentLocationState(
                    enabled = true,
                    doubleVpn = false,
                    optimal = false,
                    name = name,
                    description = description,
                    iconResId = iconRes,
                    iconRemote = iconRemote,
                )
            }
        }
    }
}

/**
 * Show the out of slots dialog.
 */
fun showOutOfSlotsDialog(
    viewModelMain: MainViewModel,
    subscriptionViewModel: PaywallViewModel,
    networkUtils: NetworkUtils,
    navigatorViewModel: FeatureNavigatorViewModel,
    webViewNavigationApi: SupportDialogArgs,
) {
    // Logs the impression, then posts the OUT_OF_SLOTS dialog. Its actions are stored in btnMap
    // under text keys, and there is no onChangeType. The close callback clears the dialog before
    // logging, the reverse of the other helpers.
    viewModelMain.trackOutOfSlotsShown()
    viewModelMain.showDialog(
        DialogState(
            showDialog = true,
            dialogType = DialogType.OUT_OF_SLOTS,
            onCloseDialog = {
                viewModelMain.resetDialog()
                viewModelMain.trackOutOfSlotsClosed()
            },
            btnMap = mapOf(
                "vpn no slot buy more" to {
                    // Buy more: clears the dialog, logs the click, then opens pricing. The context
                    // comes from the application holder because this function takes none.
                    viewModelMain.resetDialog()
                    viewModelMain.trackBuyMoreClicked()
                    openPricingWebViewIfOnline(
                        networkUtils = networkUtils,
                        mainViewModel = viewModelMain,
                        webViewNavigationApi = webViewNavigationApi,
                        navigatorViewModel = navigatorViewModel,
                        context = VpnApplication.contextHolder.get()
                    )
                },
                "vpn no slot log out" to {
                    // Log out: clears the dialog, logs the click, then asks the paywall view model
                    // to refresh the user. The connectToLocation variant calls
                    // releaseOccupiedVpnSlots instead.
                    viewModelMain.resetDialog()
                    viewModelMain.trackLogoutDevicesClicked()
                    subscriptionViewModel.refreshUser()
                },
                "vpn no slot manage devices" to {
                    // Manage devices: tags the click as coming from the pop-up, then opens the
                    // support web view if online.
                    viewModelMain.resetDialog()
                    viewModelMain.trackManageDevicesClicked("pop up")
                    openWebViewIfOnline(
                        networkUtils = networkUtils,
                        mainViewModel = viewModelMain,
                        webViewNavigationApi = webViewNavigationApi,
                        navigatorViewModel = navigatorViewModel,
                        context = VpnApplication.contextHolder.get(),
                    )
                },
            ),
        )
    )
}

/**
 * Connect to the given location.
 *
 * @param location current location
 */
fun connectToLocation(
    location: Location2,
    networkUtils: NetworkUtils,
    vpnViewModel: VpnViewModel,
    viewModelMain: MainViewModel,
    launcher: ActivityResultLauncher<IntentSenderRequest>,
    navigatorViewModel: FeatureNavigatorViewModel,
    subscriptionState: Code,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    webViewNavigationApi: SupportDialogArgs,
    context: Context,
) {
    // Handles picking a location. The order is network, then subscription via dispatchDialogType,
    // then autoConnect, then VPN consent, then the location sync. It uses the lighter dispatcher
    // and builds its dialogs inline.
    if (!networkUtils.isConnected()) {
        viewModelMain.showSnackbar(
            snackbarState = SnackbarState(
                showSnackbar = true,
                message = context.getString(ResourceIds.networkErrorMessage)
            )
        )
        return
    }

    // Check all possible subscription status
    val check = dispatchDialogType(
        subscriptionState = subscriptionState,
        showDialogAction = { type ->
            val dialogMap = mutableMapOf<String, () -> Unit>()
            if (type == DialogType.OUT_OF_SLOTS) {
                // Only OUT_OF_SLOTS fills the button map. Each call of the callback creates a new
                // map, and every other type passes an empty map.
                viewModelMain.trackOutOfSlotsShown()

                // Same buy-more steps as in showOutOfSlotsDialog, but using the caller's context.
                dialogMap["vpn no slot buy more"] = {
                    viewModelMain.resetDialog()
                    viewModelMain.trackBuyMoreClicked()
                    openPricingWebViewIfOnline(
                        networkUtils = networkUtils,
                        mainViewModel = viewModelMain,
                        webViewNavigationApi = webViewNavigationApi,
                        navigatorViewModel = navigatorViewModel,
                        context = context
                    )
                }
                // The log-out key calls a different view model method here than in
                // showOutOfSlotsDialog.
                dialogMap["vpn no slot log out"] = {
                    viewModelMain.resetDialog()
                    viewModelMain.trackLogoutDevicesClicked()
                    // Logs the account's other devices out, which frees their slots.
                    viewModelMain.releaseOccupiedVpnSlots()
                }
                // Manage devices uses the pop-up source tag and the caller's context.
                dialogMap["vpn no slot manage devices"] = {
                    viewModelMain.resetDialog()
                    viewModelMain.trackManageDevicesClicked("pop up")
                    openWebViewIfOnline(
                        networkUtils = networkUtils,
                        mainViewModel = viewModelMain,
                        webViewNavigationApi = webViewNavigationApi,
                        navigatorViewModel = navigatorViewModel,
                        context = context,
                    )
                }
            } else {
                // TRIAL_END, EXPIRED_SUBSCRIPTION and NO_PAID_SUBSCRIPTION log a renew impression
                // with the state object.
                viewModelMain.trackRenewShown(subscriptionState)
            }

            viewModelMain.showDialog(
                dialogState = DialogState(
                    showDialog = true,
                    dialogType = type,
                    onChangeType = {
                        openSubscriptionDialog(
                            viewModelMain = viewModelMain,
                            dialogType = type,
                            navigatorViewModel = navigatorViewModel,
                            webViewNavigationApi = webViewNavigationApi,
                            subscriptionNavigationApi = subscriptionNavigationApi,
                            context = context,
                        )
                    },
                    onCloseDialog = {
                        dismissDialog(
                            viewModelMain = viewModelMain,
                            dialogType = type,
                        )
                    },
                    btnMap = dialogMap,
                )
            )
        }
    )
    // A false result means the state blocks, possibly with a dialog already posted.
    if (!check) return

    // autoConnect is asked with AFTER_APP. A false result ends the flow before any permission
    // request or location sync.
    val auto = vpnViewModel.autoConnect(AutoConnectType.AFTER_APP)
    if (!auto) return

    // When consent is missing, the system prompt is launched and the location is still synced
    // before returning. Both paths sync; the only difference is the prompt.
    if (!isVpnPermissionGranted()) {
        requestVpnPermission(
            viewModelMain = viewModelMain,
            context = context,
            launcher = launcher
        )
        // Runs after the launch call returns, not after the user has answered the prompt.
        viewModelMain.syncLocation(location = location)
        return
    }

    // With consent already granted, the location sync alone continues the connect.
    viewModelMain.syncLocation(location)
}

// Open the upgrade flow for the given dialog type.
private fun openSubscriptionDialog(
    viewModelMain: MainViewModel,
    dialogType: DialogType,
    navigatorViewModel: FeatureNavigatorViewModel,
    webViewNavigationApi: SupportDialogArgs,
    subscriptionNavigationApi: CancelFlowRouteProvider,
    context: Context,
) {
    // Clears the dialog before logging and routing, like the other confirm helpers.
    viewModelMain.resetDialog()
    viewModelMain.trackRenewClicked(
        event = when (dialogType) {
            // NO_PAID_SUBSCRIPTION maps to "empty_subscription", the same tag the dedicated
            // helpers use.
            DialogType.NO_PAID_SUBSCRIPTION -> "empty_subscription"
            // EXPIRED_SUBSCRIPTION maps to "subscription_end", the same tag the dedicated helpers
            // use.
            DialogType.EXPIRED_SUBSCRIPTION -> "subscription_end"
            // TRIAL_END is logged as a renew click tagged "trial_end". Other dialog types fall to
            // the else branch.
            DialogType.TRIAL_END -> "trial_end"
            else -> ""
        },
    )
    // Routes to the upgrade flow with the DIALOG placement, whatever the dialog type, including
    // OUT_OF_SLOTS.
    navigateToUpgradeDialog(
        navigatorViewModel = navigatorViewModel,
        webViewNavigationApi = webViewNavigationApi,
        subscriptionNavigationApi = subscriptionNavigationApi,
        utmSource = PromoPlacement.DIALOG,
        context = context,
    )
}

private fun dismissDialog(
    viewModelMain: MainViewModel,
    dialogType: DialogType,
) {
    // Hides the dialog by posting a DialogState with showDialog set to false instead of calling
    // resetDialog.
    viewModelMain.showDialog(
        DialogState(
            showDialog = false,
        )
    )
    // Only the out-of-slots dialog logs its close; the renew dialogs close without logging
    // anything.
    if (dialogType == DialogType.OUT_OF_SLOTS) {
        viewModelMain.trackOutOfSlotsClosed()
    }
}
