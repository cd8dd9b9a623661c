package com.main.presentation

import account.AccountRepository
import adblock.AdBlockController
import analytics.Analytics
import android.content.Context
import androidx.compose.foundation.layout.t_2
import app.dialog.DialogState
import app.dialog.DialogType
import app.res.ResourceIds
import app.theme4.AppDefaultSwitch
import app.theme4.Dimens
import app.theme4.SnackbarState
import c1.r1_2
import config.useAlternativeStrings
import connection.ConnectionRouteFactory
import f1.c4_2
import f1.g4_2
import home.HomeRouteFactory
import layout.j0_2
import layout.k0_2
import layout.l0_2
import navigation.AppNavigator
import navigation.navigate
import network.NetworkChecker
import paywall.PaywallLauncher
import app.navigation2.RouteFactory
import subscription.Active
import subscription.Canceled
import subscription.Empty
import subscription.NoSubscription
import subscription.SubscriptionEnded
import subscription.SubscriptionState
import subscription.Trial
import subscription.TrialEnded
import subscription.TrialExpired
import theme.AppTheme
import themes.AccentAppTheme
import themes.DefaultAppTheme
import analytics.AnalyticsProvider
import coroutine.request.BannerState
import coroutine.request.themeColor
import unnamed.BodyText
import unnamed.ConnectionState
import vpn.VpnConnectionManager
import material.v0_2
import z1.o1_2

private fun onProtocolClick(
    viewModel: MainViewModel,
    navigator: AppNavigator,
    routeFactory: RouteFactory,
    paywallLauncher: PaywallLauncher,
    context: Context,
    homeRouteFactory: HomeRouteFactory,
    freemiumState: c4_2<Boolean>
) {
    viewModel.onProtocolClicked()
    // Freemium users get the paywall instead of the main tab. onProtocolClicked is reported in
    // both cases.
    if (isFreemium(freemiumState)) {
        openPaywall(navigator, routeFactory, paywallLauncher, PromoPlacement.FREEMIUM_PROTOCOL, context)
    } else {
        navigator.navigate(homeRouteFactory.forTab("MAIN").route())
    }
}

private fun onWebPageClick(
    viewModel: MainViewModel,
    networkChecker: NetworkChecker,
    context: Context,
    navigator: AppNavigator,
    routeFactory: RouteFactory
) {
    viewModel.onWebPageClicked()
    // Without network, only the snackbar is shown and the web view is never opened.
    if (!networkChecker.isNetworkAvailable()) {
        val message = context.getString(ResourceIds.no_internet)
        viewModel.showSnackbar(SnackbarState(true, message))
        return
    }
    val title = context.getString(ResourceIds.web_page_title)
    val url = context.getString(ResourceIds.web_page_url)
    navigator.navigate(routeFactory.webView(title, url, withToolbar = true).route())
}

private fun onConnectClick(
    viewModel: MainViewModel,
    analytics: Analytics,
    navigator: AppNavigator,
    accountRepository: AccountRepository,
    routeFactory: RouteFactory,
    paywallLauncher: PaywallLauncher,
    context: Context,
    connectionRouteFactory: ConnectionRouteFactory,
    connectionState: c4_2<ConnectionState>,
    subscriptionState: c4_2<SubscriptionState>,
    freemiumState: c4_2<Boolean>
) {
    viewModel.onConnectClicked()
    // A click during CONNECTING is ignored. onConnectClicked has already been reported by this
    // point.
    if (currentConnectionState(connectionState) == ConnectionState.CONNECTING) {
        return
    }
    // The connecting screen opens only when canStartConnection returns true. It gets the live
    // subscription state and freemium flag.
    if (!canStartConnection(
            currentSubscriptionState(subscriptionState),
            analytics,
            viewModel,
            navigator,
            accountRepository,
            routeFactory,
            paywallLauncher,
            context,
            isFreemium(freemiumState)
        )
    ) {
        return
    }
    navigator.navigate(connectionRouteFactory.connectingScreen().route())
}

private fun onSubscriptionBannerClick(
    analytics: Analytics,
    viewModel: MainViewModel,
    subscriptionState: c4_2<SubscriptionState>,
    state: SubscriptionState
) {
    // The trial check reads the live state, not the state argument. The view model still always
    // receives the argument.
    if (currentSubscriptionState(subscriptionState) is Trial) {
        analytics.tracker.logEvent(
            "click_get_more_button_banner",
            arrayOf(AnalyticsProvider.AMPLITUDE, AnalyticsProvider.FIREBASE)
        )
    }
    viewModel.onSubscriptionBannerClicked(state)
}

private fun onSubscriptionBannerShown(viewModel: MainViewModel, state: SubscriptionState) {
    // Empty and NoSubscription share one label, and so do TrialEnded and TrialExpired. Active
    // takes its own view model call, and any other state is not tracked.
    when (state) {
        is Trial -> viewModel.trackSubscriptionBanner("trial")
        is SubscriptionEnded -> viewModel.trackSubscriptionBanner("subscription_end")
        is Canceled -> viewModel.trackSubscriptionBanner("canceled")
        is Empty, is NoSubscription -> viewModel.trackSubscriptionBanner("empty_subscription")
        is TrialEnded, is TrialExpired -> viewModel.trackSubscriptionBanner("trial_end")
        is Active -> viewModel.onActiveSubscriptionBannerShown()
        else -> {}
    }
}

private fun onAdBlockCheckedChange(
    viewModel: MainViewModel,
    navigator: AppNavigator,
    routeFactory: RouteFactory,
    paywallLauncher: PaywallLauncher,
    context: Context,
    adBlockController: AdBlockController,
    freemiumState: c4_2<Boolean>,
    connectionState: c4_2<ConnectionState>,
    lifecycle: androidx.lifecycle.n_2,
    networkChecker: NetworkChecker,
    vpnConnectionManager: VpnConnectionManager,
    analytics: Analytics,
    accountRepository: AccountRepository,
    permissionLauncher: e.i_2,
    subscriptionState: c4_2<SubscriptionState>,
    enabled: Boolean
) {
    // The toggle is reported before the freemium check, so the paywall path is reported too.
    // Freemium users never get the setting changed here.
    viewModel.onAdBlockToggled(enabled)
    if (isFreemium(freemiumState)) {
        openPaywall(navigator, routeFactory, paywallLauncher, PromoPlacement.AD_BLOCKER_MAIN, context)
        return
    }
    // CONNECTED, CONNECTING and CONFIGURATION all count as a running tunnel and lead to the
    // reconnect dialog.
    if (currentConnectionState(connectionState) != ConnectionState.CONNECTED &&
        currentConnectionState(connectionState) != ConnectionState.CONNECTING &&
        currentConnectionState(connectionState) != ConnectionState.CONFIGURATION
    ) {
        if (!enabled) {
            viewModel.trackAdBlockSwitch("off")
            // Turning the blocker off while no tunnel runs is applied at once, without a dialog.
            adBlockController.setAdBlockEnabled(false, true)
        } else {
            // Ad blocking needs an active VPN: offer to turn it on
            viewModel.onNeedVpnDialogShown()
            // Enabling while no tunnel runs changes nothing directly. The setting changes only
            // through the dialog's "turn on vpn" action.
            val actions = mapOf(
                "close" to { onNeedVpnDialogClose(viewModel) },
                "no thanks" to { onNeedVpnDialogDecline(viewModel) },
                "turn on vpn" to {
                    onNeedVpnDialogTurnOnVpn(
                        viewModel, lifecycle, adBlockController, networkChecker, vpnConnectionManager, analytics,
                        navigator, routeFactory, accountRepository, paywallLauncher, permissionLauncher, context,
                        subscriptionState
                    )
                }
            )
            viewModel.showDialog(DialogState(true, DialogType.ADBLOCK_NEED_VPN, actions = actions))
        }
    } else {
        // The running VPN has to reconnect to apply the change
        viewModel.onReconnectDialogShown()
        viewModel.showDialog(
            DialogState(
                true,
                DialogType.NEED_RECONNECT,
                onConfirm = { onReconnectConfirm(viewModel, enabled, adBlockController) },
                onDismiss = { onReconnectDismiss(viewModel) }
            )
        )
    }
}

private fun onReconnectConfirm(viewModel: MainViewModel, enabled: Boolean, adBlockController: AdBlockController) {
    viewModel.onReconnectConfirmed()
    viewModel.dismissDialog()
    // The switch is tracked and applied only on confirm. Dismissing the dialog leaves the setting
    // unchanged.
    viewModel.trackAdBlockSwitch(if (enabled) "on" else "off")
    adBlockController.setAdBlockEnabled(enabled, true)
}

private fun onReconnectDismiss(viewModel: MainViewModel) {
    viewModel.onReconnectDismissed()
    viewModel.dismissDialog()
}

private fun onNeedVpnDialogClose(viewModel: MainViewModel) {
    viewModel.dismissDialog()
}

private fun onNeedVpnDialogDecline(viewModel: MainViewModel) {
    viewModel.dismissDialog()
    viewModel.onNeedVpnDeclined()
}

private fun onNeedVpnDialogTurnOnVpn(
    viewModel: MainViewModel,
    lifecycle: androidx.lifecycle.n_2,
    adBlockController: AdBlockController,
    networkChecker: NetworkChecker,
    vpnConnectionManager: VpnConnectionManager,
    analytics: Analytics,
    navigator: AppNavigator,
    routeFactory: RouteFactory,
    accountRepository: AccountRepository,
    paywallLauncher: PaywallLauncher,
    permissionLauncher: e.i_2,
    context: Context,
    subscriptionState: c4_2<SubscriptionState>
) {
    viewModel.onTurnOnVpnClicked()
    k50.i_2.d(
        androidx.lifecycle.u_2.a(lifecycle), null, null,
        TurnOnVpnForAdBlockTask(viewModel, adBlockController, null), 3, null
    ).m { error ->
        onTurnOnVpnTaskCompleted(
            networkChecker, viewModel, adBlockController, vpnConnectionManager, analytics, navigator,
            routeFactory, accountRepository, paywallLauncher, permissionLauncher, context, subscriptionState, error
        )
    }
}

private fun onTurnOnVpnTaskCompleted(
    networkChecker: NetworkChecker,
    viewModel: MainViewModel,
    adBlockController: AdBlockController,
    vpnConnectionManager: VpnConnectionManager,
    analytics: Analytics,
    navigator: AppNavigator,
    routeFactory: RouteFactory,
    accountRepository: AccountRepository,
    paywallLauncher: PaywallLauncher,
    permissionLauncher: e.i_2,
    context: Context,
    subscriptionState: c4_2<SubscriptionState>,
    error: Throwable?
) {
    requestVpnConfigAndStart(
        networkChecker, viewModel, adBlockController, vpnConnectionManager, analytics,
        currentSubscriptionState(subscriptionState), navigator, routeFactory, accountRepository, paywallLauncher,
        permissionLauncher, false, context
    )
    // The dialog is dismissed only after the start request has been issued.
    viewModel.dismissDialog()
}

private fun onFreemiumBannerClick(
    viewModel: MainViewModel,
    navigator: AppNavigator,
    routeFactory: RouteFactory,
    paywallLauncher: PaywallLauncher,
    context: Context
) {
    viewModel.onFreemiumBannerClicked()
    openPaywall(navigator, routeFactory, paywallLauncher, PromoPlacement.FREEMIUM_BANNER, context)
}

private fun showAdBlockInfo(viewModel: MainViewModel, context: Context) {
    // useAlternativeStrings picks between the two info texts, matching the row title choice.
    val message = context.getString(
        if (!useAlternativeStrings()) ResourceIds.adblock_info else ResourceIds.adblock_info_alt
    )
    viewModel.showSnackbar(SnackbarState(true, message))
}

private fun readIntState(state: c4_2<Int?>): Int? {
    return state.value
}

private fun readBannerState(state: c4_2<BannerState>): BannerState {
    return state.value
}

private fun readFloatState(state: c4_2<Float>): Float {
    return state.value
}

private fun onRatingGoodClick(viewModel: MainViewModel) {
    // The rating is tracked before the request is made.
    viewModel.trackRating("good")
    viewModel.requestRating()
}

fun AdBlockRow(
    theme: AppTheme,
    isChecked: Boolean,
    showBadge: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onInfoClick: () -> Unit,
    composer: f1.k_2,
    changed: Int,
    default: Int
) {
    var dirty = changed
    val restartComposer = composer.h(-1901080315)
    val themeDefault = default and 1
    var currentTheme: AppTheme
    if (themeDefault != 0) {
        // A defaulted theme sets both bits of its slot (6), so no comparison is made for it.
        dirty = changed or 6
        currentTheme = theme
    } else if ((changed and 6) == 0) {
        currentTheme = theme
        dirty = (if (restartComposer.T(theme)) 4 else 2) or changed
    } else {
        currentTheme = theme
    }
    var currentChecked = isChecked
    val checkedDefault = default and 2
    if (checkedDefault != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.a(isChecked)) 32 else 16)
    }
    var currentShowBadge = showBadge
    val badgeDefault = default and 4
    if (badgeDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.a(showBadge)) 256 else 128)
    }
    val checkedChangeDefault = default and 8
    var currentOnCheckedChange = onCheckedChange
    if (checkedChangeDefault != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (restartComposer.E(onCheckedChange)) 2048 else 1024)
    }
    val infoClickDefault = default and 0x10
    var currentOnInfoClick = onInfoClick
    if (infoClickDefault != 0) {
        dirty = dirty or 0x6000
    } else if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (restartComposer.E(onInfoClick)) 16384 else 8192)
    }
    // Skips the body only when no parameter slot took the higher value and bit 0 of changed is
    // clear. The mask keeps bit 0 plus one marker bit per slot, and 2 + 16 + 128 + 1024 + 8192 =
    // 9362, so a result of 4 for theme or 32 for isChecked forces a full pass.
    if ((dirty and 0x2493) == 9362 && restartComposer.i()) {
        restartComposer.L()
    } else {
        // Defaults are applied only on a full pass. When the pass is skipped, the current values
        // stay as they were passed.
        if (themeDefault != 0) {
            currentTheme = DefaultAppTheme()
        }
        if (checkedDefault != 0) {
            currentChecked = false
        }
        if (badgeDefault != 0) {
            // showBadge defaults to true, so omitting it shows the badge.
            currentShowBadge = true
        }
        if (checkedChangeDefault != 0) {
            var remembered = restartComposer.B()
            // The lambda is created and stored only when the value read back equals the marker
            // from f1.k_2.a.a(). Later passes reuse the stored instance.
            if (remembered == f1.k_2.a.a()) {
                remembered = { enabled: Boolean -> adBlockRowDefaultCheckedChange(enabled) }
                restartComposer.s(remembered)
            }
            currentOnCheckedChange = remembered as (Boolean) -> Unit
        }
        if (infoClickDefault != 0) {
            var remembered = restartComposer.B()
            if (remembered == f1.k_2.a.a()) {
                remembered = { adBlockRowDefaultInfoClick() }
                restartComposer.s(remembered)
            }
            currentOnInfoClick = remembered as () -> Unit
        }
        if (f1.n_2.I()) {
            f1.n_2.Q(-1901080315, dirty, -1, "com.main.presentation.AdBlockRow (MainScreen.kt:1839)")
        }
        val arrangement = j0.b_2.a.b()
        val alignment = s1.e_2.a.i()
        val modifier = s1.l_2.a_5
        val measurePolicy = j0.h0_2.b(arrangement, alignment, restartComposer, 54)
        val compositeKeyHash = f1.h_2.a(restartComposer, 0)
        val localMap = restartComposer.q()
        val materializedModifier = s1.k_2.e(restartComposer, modifier)
        val nodeFactory = r2.g_2.T
        val nodeConstructor = nodeFactory.a()
        if (restartComposer.j() == null) {
            f1.h_2.c()
        }
        // Row layout node
        restartComposer.H()
        if (restartComposer.e()) {
            restartComposer.K(nodeConstructor)
        } else {
            restartComposer.r()
        }
        val updater = g4_2.a(restartComposer)
        g4_2.c(updater, measurePolicy, nodeFactory.c())
        g4_2.c(updater, localMap, nodeFactory.e())
        val setCompositeKeyHash = nodeFactory.b()
        if (updater.e() || updater.B() != compositeKeyHash) {
            updater.s(compositeKeyHash)
            updater.n(compositeKeyHash, setCompositeKeyHash)
        }
        g4_2.c(updater, materializedModifier, nodeFactory.d())
        val rowScope = k0_2.a
        l0_2.a(j0_2.b(rowScope, modifier, 1.0f, false, 2, null), restartComposer, 0)
        val switchDefaults = r1_2.a
        val colors = o1_2.b
        val checkedThumbColor = colors.f()
        val checkedTrackColor = themeColor(currentTheme.switchCheckedTrackColor, restartComposer, 0)
        val uncheckedTrackColor = colors.d()
        val isAccentTheme = currentTheme is AccentAppTheme
        // Accent themes use accentColor for both colour arguments that otherwise take
        // switchUncheckedColor.
        val switchColors = switchDefaults.b(
            checkedThumbColor, checkedTrackColor, 0L, 0L,
            themeColor(
                if (isAccentTheme) (currentTheme as AccentAppTheme).accentColor else currentTheme.switchUncheckedColor,
                restartComposer, 0
            ),
            uncheckedTrackColor,
            themeColor(
                if (isAccentTheme) (currentTheme as AccentAppTheme).accentColor else currentTheme.switchUncheckedColor,
                restartComposer, 0
            ),
            0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, restartComposer, 196614, r1_2.c shl 18, 65420
        )
        AppDefaultSwitch(
            currentChecked, currentTheme, true, null, switchColors, null, currentOnCheckedChange, restartComposer,
            ((dirty shr 3) and 0xe) or 0x180 or ((dirty shl 3) and 0x70) or ((dirty shl 9) and 0x380000), 40
        )
        l0_2.a(t_2.t(modifier, Dimens.rowSpacing), restartComposer, 0)
        BodyText(
            if (!useAlternativeStrings()) ResourceIds.adblock_title else ResourceIds.adblock_title_alt,
            currentTheme.textColor, 0L, 0L, 0L, 0, 0, null, restartComposer, 0, 252
        )
        l0_2.a(t_2.t(modifier, Dimens.iconSpacing), restartComposer, 0)
        v0_2.b(
            w2.i_2.b(f2.d_2.k, currentTheme.infoIcon, restartComposer, 6), "",
            androidx.compose.foundation.d_2.f(modifier, false, null, null, currentOnInfoClick, 7, null),
            colors.e(), restartComposer, 3120, 0
        )
        // Each branch calls U with its own key and then O, so the U/O pairing is the same
        // whichever branch runs.
        if (currentShowBadge) {
            restartComposer.U(-263162990)
            l0_2.a(t_2.t(modifier, Dimens.rowSpacing), restartComposer, 0)
            d0.y_2.a(
                w2.d_2.c(currentTheme.badgeIcon, restartComposer, 0), "", t_2.p(modifier, Dimens.iconSize),
                null, null, 0.0f, null, restartComposer, 48, 120
            )
            restartComposer.O()
        } else {
            restartComposer.U(-262879495)
            restartComposer.O()
        }
        l0_2.a(j0_2.b(rowScope, modifier, 1.0f, false, 2, null), restartComposer, 0)
        restartComposer.u()
        if (f1.n_2.I()) {
            f1.n_2.P()
        }
    }
    val updateScope = restartComposer.l()
    if (updateScope != null) {
        val finalTheme = currentTheme
        val finalChecked = currentChecked
        val finalShowBadge = currentShowBadge
        val finalOnCheckedChange = currentOnCheckedChange
        val finalOnInfoClick = currentOnInfoClick
        // Passes the original changed and default rather than the resolved dirty value. Defaulted
        // parameters are therefore filled in again on the next pass, replacing the captured
        // values.
        updateScope.a { nextComposer: f1.k_2, force: Int ->
            adBlockRowRestart(
                finalTheme, finalChecked, finalShowBadge, finalOnCheckedChange, finalOnInfoClick,
                changed, default, nextComposer, force
            )
        }
    }
}
