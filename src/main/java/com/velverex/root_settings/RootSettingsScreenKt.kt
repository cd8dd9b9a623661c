/*
 * Builds the root settings screen in Compose. RootSettingsScreen collects theme, account,
 * subscription, shield, locale and slot data from view models, takes navigation features from
 * Koin, and hands plain values and click lambdas to RootSettingsScreenInternal.
 * RootSettingsScreenInternal shows either the profile plate or the auth plate, adds an upgrade
 * plate for some subscription states, and ends with a plate holding the settings entries.
 * ProfilePlate turns the VPN state and the shield state into title and status strings. A private
 * extension turns a plan's expiry, held in seconds, into whole days left.
 */
@file:JvmName("RootSettingsScreenKt")

package com.velverex.root_settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.ui.text.style.TextOverflow
import app.config.isFlavor
import app.navigation2.FeatureNavigatorViewModel
import app.settings.SettingsViewModel as RootSettingsViewModel
import app.settings2.formatRemainingTimeWithSuffix
import app.task.LocalAccountSource
import app.theme3.ThemeViewModel
import app.ui.interactive.RegularButton
import app.ui.interactive.RegularOutlineButton
import auth2.Code
import com.constant.NavigationType as EntryPoint
import com.velverex.navigation.InternalSettingsNavigationApiImpl
import debugpanel.api.DebugPanelNavigationApi
import app.theme4.Dimens
import java.util.Locale
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import org.strongswan.android.utils.Utils
import com.ralvidor.connect.R
import account.MyAccountNavigationApi as ProfileFeature
import oz.CancelFlowRouteProvider
import settingsapi.SettingsNavigationApi
import shieldstate.FallbackShieldState as ShieldActivePremium
import shieldstate.GracePeriodExpiredShieldState as ShieldOnHold
import shieldstate.GracePeriodShieldState as ShieldGracePeriod
import shieldstate.TalleVikShieldState as ShieldActive
import store.StoreAvailability
import subscription.SubscriptionV3
import webview.api.SupportDialogArgs as WebViewFeature
// The subscription states are the state resolver's codes (auth2), named as the resolver tracks them.
import auth2.EightUnits as Expired
import auth2.ElevenUnits as CanceledDisabled
import auth2.FiveUnits as OutOfSlots
import auth2.FourUnits as TrialEnded
import auth2.FourteenUnits as OnHold
import auth2.NineUnits as Pending
import auth2.OneUnit as Unauthorized
import auth2.SevenUnits as Active
import auth2.SixUnits as NoSubscription
import auth2.SpanUnits as Ended
import auth2.ThirteenUnits as GracePeriod
import auth2.ThreeUnits as Trial
import auth2.TwelveUnits as Cancelled
import theme.AppTheme
import unnamed.BodyText
import unnamed.LabelText
import unnamed.SubtitleText
import unnamed.TitleText

/**
 * Plate offering sign-up and sign-in; the sign-up button is left out when [hideSignUp] is set.
 */
@Composable
fun AuthPlate(
    theme: AppTheme,
    hideSignUp: Boolean,
    signUpButtonAction: () -> Unit,
    signInButtonAction: () -> Unit
) {
    // The rounded background comes before the padding, so the padding moves the title and buttons
    // inward inside the coloured plate. It does not add an uncoloured margin around the plate.
    Column(
        modifier = Modifier
            .background(
                colorResource(theme.plateBackgroundColor),
                RoundedCornerShape(Dimens.plateCornerRadius)
            )
            .padding(horizontal = Dimens.spacingLarge, vertical = Dimens.spacingMedium)
    ) {
        TitleText(
            text = stringResource(R.string.auth_plate_title),
            color = colorResource(theme.primaryTextColor)
        )
        // The top padding separates the buttons from the title whichever buttons are shown.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Dimens.spacingMedium)
        ) {
            // When hideSignUp is true, both the button and the spacer after it are skipped. The
            // sign-in button then sits right below the title gap with no extra space.
            if (!hideSignUp) {
                RegularButton(
                    buttonText = stringResource(R.string.sign_up),
                    backgroundColor = colorResource(theme.accentColor),
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 48.dp),
                    clickAction = signUpButtonAction
                )
                Spacer(modifier = Modifier.height(Dimens.spacingLarge))
            }
            // Within this plate, sign-in is shown in every case. Its background is fixed to white
            // instead of coming from the theme, while its text and border use the theme's accent
            // colour.
            RegularOutlineButton(
                buttonText = stringResource(R.string.sign_in),
                textColor = colorResource(theme.accentColor),
                borderColor = colorResource(theme.accentColor),
                backgroundColor = Color.White,
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 48.dp),
                clickAction = signInButtonAction
            )
        }
    }
}

/**
 * Plate with the signed-in user's e-mail and the VPN and shield plan summaries.
 */
@Composable
fun ProfilePlate(
    userEmail: String,
    subscriptionState: Code,
    shieldSubscriptionState: Any?,
    vpnPlanName: String?,
    vpnDaysLeft: Int?,
    vpnExpiration: Long?,
    shieldPlanName: String?,
    shieldExpiration: Long?,
    shieldDaysLeft: Int?,
    vpnSlotInfo: String,
    theme: AppTheme,
    locale: Locale?,
    clickAction: () -> Unit
) {
    val context = LocalContext.current
    // The date pattern is read once per composition and is used for both the VPN expiry line and
    // the shield expiry line below.
    val expiresFormat = context.getString(R.string.plan_expires_data_format)

    // These are declared without values, so each branch of the when must assign all three, or the
    // compiler rejects it. showSlotInfo later decides whether the slot row appears.
    val vpnTitle: String
    val vpnStatus: String
    val showSlotInfo: Boolean
    when (subscriptionState) {
        is Active, is OutOfSlots -> {
            // Active and OutOfSlots look the same here: the plan name follows the VPN title
            // (nothing is added when the name is null), and the slot row may be shown.
            vpnTitle = "${stringResource(R.string.vpn_title)} ${vpnPlanName.orEmpty()}"
            // The expiry date is shown only when no days are left.
            vpnStatus = if (vpnDaysLeft != 0) {
                // vpnDaysLeft comes from daysLeft(), which rounds the remaining seconds down to
                // whole days. With 200,000 s left it is 2 and the status reads active. With 50,000
                // s left it is 0, so the expiry date is shown instead. A null value, before any
                // plan arrives, is not equal to 0, so it also reads active.
                stringResource(R.string.plan_status_active)
            } else {
                // The expiry is held in seconds and multiplied by 1000 before formatting, so
                // 90,000 s becomes 90,000,000 ms. A null expiry falls back to 0.
                context.getString(
                    R.string.plan_expires_format,
                    Utils.convertTimestampToString(1000 * (vpnExpiration ?: 0L), expiresFormat, locale)
                )
            }
            showSlotInfo = true
        }

        is Trial -> {
            vpnTitle = stringResource(R.string.plan_title_basic)
            // The trial status comes from the state's own endTime. The vpnPlan values passed in
            // are not used here.
            vpnStatus = formatRemainingTimeWithSuffix(context, subscriptionState.endTime, R.string.days_left_format)
            showSlotInfo = true
        }

        is Expired, is Ended, is TrialEnded, is Cancelled, is CanceledDisabled -> {
            // All of these finished or cancelled states read as the basic plan marked inactive,
            // with no slot row. Of these, Cancelled and CanceledDisabled also get no upgrade plate
            // on the internal screen.
            vpnTitle = stringResource(R.string.plan_title_basic)
            vpnStatus = stringResource(R.string.plan_status_inactive)
            showSlotInfo = false
        }

        is Pending -> {
            // Pending shows the plan name as an active plan does, but with a pending status and no
            // slot row.
            vpnTitle = stringResource(R.string.vpn_title) + " " + vpnPlanName.orEmpty()
            vpnStatus = stringResource(R.string.plan_status_pending)
            showSlotInfo = false
        }

        is OnHold, is GracePeriod -> {
            vpnTitle = stringResource(R.string.plan_title_unavailable)
            vpnStatus = stringResource(R.string.plan_status_on_hold)
            // Both held states share the title and the status, but only GracePeriod keeps the slot
            // row. OnHold hides it.
            showSlotInfo = subscriptionState is GracePeriod
        }

        // No state yet (Unauthorized), no subscription, or a failed check.
        else -> {
            // The internal screen shows the auth plate for Unauthorized, so this branch reaches
            // the screen for NoSubscription and for any Code subtype not listed above.
            vpnTitle = stringResource(R.string.plan_title_unavailable)
            vpnStatus = stringResource(R.string.plan_status_none)
            showSlotInfo = false
        }
    }

    val shieldTitle: String
    val shieldStatus: String
    // The shield state is untyped, so matching goes only by class. Null, or any class other than
    // the four listed, falls to the bare shield title with the 'none' status.
    when (shieldSubscriptionState) {
        is ShieldActive, is ShieldActivePremium -> {
            shieldTitle = "${stringResource(R.string.shield_title)} ${shieldPlanName.orEmpty()}"
            // This follows the VPN rule. A null shieldDaysLeft is not equal to 0 and reads active.
            // Only a plan with less than one full day left, or one already expired, shows its
            // date.
            shieldStatus = if (shieldDaysLeft != 0) {
                stringResource(R.string.plan_status_active)
            } else {
                context.getString(
                    R.string.plan_expires_format,
                    Utils.convertTimestampToString(1000 * (shieldExpiration ?: 0L), expiresFormat, locale)
                )
            }
        }

        is ShieldOnHold, is ShieldGracePeriod -> {
            // Held shield plans keep the plan name in the title. The held VPN states instead
            // switch to the unavailable title.
            shieldTitle = "${stringResource(R.string.shield_title)} ${shieldPlanName.orEmpty()}"
            shieldStatus = stringResource(R.string.plan_status_on_hold)
        }

        else -> {
            shieldTitle = stringResource(R.string.shield_title)
            shieldStatus = stringResource(R.string.plan_status_none)
        }
    }

    // The Surface clips its content to the rounded shape, so the background and click ripple of
    // the Column stay inside the corners.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.plateCornerRadius),
        color = colorResource(theme.plateBackgroundColor)
    ) {
        // clickable comes before padding, so the whole plate, padding included, responds to taps.
        Column(
            modifier = Modifier
                .background(colorResource(theme.plateBackgroundColor))
                .clickable(onClick = clickAction)
                .padding(horizontal = Dimens.spacingLarge)
        ) {
            Row(
                modifier = Modifier.padding(vertical = Dimens.spacingMedium),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(theme.profileIcon),
                    contentDescription = "",
                    modifier = Modifier.padding(end = Dimens.spacingSmall)
                )
                // weight(1f) gives the e-mail whatever space is left between the two icons. A long
                // address is cut with an ellipsis instead of pushing the arrow out of the row.
                LabelText(
                    text = userEmail,
                    color = colorResource(theme.primaryTextColor),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = true,
                    modifier = Modifier.weight(1f)
                )
                Image(
                    painter = painterResource(theme.arrowIcon),
                    contentDescription = "",
                    modifier = Modifier.padding(start = Dimens.spacingMedium)
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Unweighted children are measured first, so the status next to the title keeps
                // its full length. The weighted title takes the rest of the width and may be cut.
                BodyText(
                    text = vpnTitle,
                    color = colorResource(theme.secondaryTextColor),
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                BodyText(
                    text = vpnStatus,
                    color = colorResource(theme.secondaryTextColor)
                )
            }
            // A small gap separates the VPN line from the shield line.
            Spacer(modifier = Modifier.height(Dimens.spacingExtraSmall))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                BodyText(
                    text = shieldTitle,
                    color = colorResource(theme.secondaryTextColor),
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                BodyText(
                    text = shieldStatus,
                    color = colorResource(theme.secondaryTextColor)
                )
            }
            // This gap closes the plate when there is no slot row, and sits above the divider when
            // there is one.
            Spacer(modifier = Modifier.height(Dimens.spacingMedium))
            // The slot row needs both a non-empty slot string and a state that allows it. The
            // screen starts the string as empty, so the row stays hidden until getPlanIdFlow emits
            // text.
            if (vpnSlotInfo.length > 0 && showSlotInfo) {
                // Divider above the VPN slot row.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(Dimens.dividerThickness)
                        .background(colorResource(theme.dividerColor))
                )
                Spacer(modifier = Modifier.height(Dimens.spacingMedium))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BodyText(
                        text = stringResource(R.string.vpn_slots_title),
                        color = colorResource(theme.secondaryTextColor),
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                    BodyText(
                        text = vpnSlotInfo,
                        color = colorResource(theme.secondaryTextColor)
                    )
                }
                // This is the bottom spacing for the slot row, matching the gap above its divider.
                Spacer(modifier = Modifier.height(Dimens.spacingMedium))
            }
        }
    }
}

/**
 * Entry point for the settings screen. It resolves view models through Koin, taking the navigator
 * by the "root" qualifier, and injects the navigation features. It collects their flows into
 * state, registers the resume observer, and builds the click lambdas. Every lambda except the
 * debug panel one reports an event before navigating. The debug panel lambda navigates only when
 * rootSerializerByPolymorphicDecorator returns a non-null value; otherwise a tap does nothing.
 */
@Composable
fun RootSettingsScreen(
    viewModel: RootSettingsViewModel = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    authNavigation: LocalAccountSource = koinInject(),
    profileFeature: ProfileFeature = koinInject(),
    upgradeFeature: CancelFlowRouteProvider = koinInject(),
    webViewFeature: WebViewFeature = koinInject(),
    vpnSettingsFeature: SettingsNavigationApi = koinInject(),
    themeViewModel: ThemeViewModel = koinViewModel(),
    debugPanelFeature: DebugPanelNavigationApi = koinInject()
) {
    // This call has no initial value, which the collectAsStateWithLifecycle overload allows only
    // for a StateFlow. Like the flows below, collection pauses while the lifecycle is below
    // STARTED.
    val theme by themeViewModel.themeState.collectAsStateWithLifecycle()
    // Each get*Flow() shares a new flow in the view model's scope: made once per view model, or
    // every recomposition restarts the collection and recomposes again.
    // userAccount starts as null, so the auth plate is shown until the account flow emits an
    // account with an e-mail.
    val userAccount by remember(viewModel) { viewModel.getUserFlow() }.collectAsStateWithLifecycle(initialValue = null)
    val subscriptionState by viewModel.getSubscriptionState()
    val shieldSubscriptionState by viewModel.getShieldState()
    // vpnPlan and shieldPlan start as null, so names, days left and expiries reach the plates as
    // null until the first emission.
    val vpnPlan by remember(viewModel) { viewModel.getSubscriptionFlow() }.collectAsStateWithLifecycle(initialValue = null)
    val shieldPlan by remember(viewModel) { viewModel.getShieldStateFlow() }.collectAsStateWithLifecycle(initialValue = null)
    // A null locale is passed unchanged to the expiry date formatter.
    val locale by remember(viewModel) { viewModel.getLanguageFlow() }.collectAsStateWithLifecycle(initialValue = null)
    val vpnSlotInfo by remember(viewModel) { viewModel.getPlanIdFlow() }.collectAsStateWithLifecycle(initialValue = "")
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // This single flag both removes the sign-up button and switches the upgrade plate's icon.
    val hideSignUp by viewModel.getLoadingFlow()

    // Notifies the view model each time the screen is resumed.
    DisposableEffect(lifecycle) {
        // The effect is keyed on the lifecycle, so a new lifecycle owner gets a new observer. The
        // value built on the last line is what the effect runs when it is disposed.
        val observer = RootSettingsLifecycleObserver(viewModel)
        lifecycle.addObserver(observer)
        DisposableEffectResult(lifecycle, observer)
    }

    // Plan fields are unpacked here, so the plates take plain nullable values. daysLeft() runs
    // again on each recomposition against the current clock. The lambdas are rebuilt each time
    // too, so the upgrade lambda reports the subscriptionState of the latest composition.
    RootSettingsScreenInternal(
        theme = theme,
        userEmail = userAccount?.email,
        subscriptionState = subscriptionState,
        shieldSubscriptionState = shieldSubscriptionState,
        vpnPlanName = vpnPlan?.name,
        vpnDaysLeft = vpnPlan?.daysLeft(),
        vpnExpiration = vpnPlan?.expiryTime,
        shieldPlanName = shieldPlan?.name,
        shieldExpiration = shieldPlan?.expiryTime,
        shieldDaysLeft = shieldPlan?.daysLeft(),
        locale = locale,
        vpnSlotInfo = vpnSlotInfo,
        hideSignUp = hideSignUp,
        profilePlateClickAction = {
            viewModel.trackMyAccountClicked()
            navigator.navigate(profileFeature.getNavigationProvider().route())
        },
        authPlateSignUpClickAction = {
            viewModel.trackSignupScreenClicked()
            navigator.navigate(authNavigation.signUp(EntryPoint.SETTINGS.name, false).route())
        },
        authPlateSignInClickAction = {
            viewModel.trackLoginScreenClicked()
            navigator.navigate(authNavigation.signIn(EntryPoint.SETTINGS.name, false).route())
        },
        upgradePlateClickAction = {
            viewModel.trackUpgradeBannerClicked(subscriptionState)
            // Upgrades in the app when the store is available, otherwise on the web.
            if (StoreAvailability.isAvailable(context)) {
                // When the store is available, the upgrade opens the in-app price screen with the
                // settings upgrade entry point.
                navigator.navigate(
                    upgradeFeature.priceScreenNavType(EntryPoint.UPGRADE_SUBSCRIPTION_SETTING.name).route()
                )
            } else {
                // Without the store, the upgrade link resource opens in the web view under the
                // upgrade title.
                val url = context.getString(R.string.upgrade_link_utm_settings)
                val title = context.getString(R.string.main_upgrade)
                navigator.navigate(
                    webViewFeature.webViewRoute(
                        url = url, title = title, isSupport = false, isFullLink = true, isPricingLink = true,
                        withToken = false, forceCheckEvent = false, showClose = true, showLoading = true,
                        accountDomain = false
                    ).route()
                )
            }
        },
        vpnPlateClickAction = {
            viewModel.trackVpnSettingsClicked()
            navigator.navigate(vpnSettingsFeature.vpnSettingsDestination().route())
        },
        appPlateClickAction = {
            viewModel.trackAppSettingsClicked()
            navigator.navigate(InternalSettingsNavigationApiImpl.appSettingsProvider().route())
        },
        helpPlateClickAction = {
            viewModel.trackHelpClicked()
            navigator.navigate(InternalSettingsNavigationApiImpl.helpProvider(EntryPoint.SETTINGS.name).route())
        },
        debugPanelPlateClickAction = {
            debugPanelFeature.rootSerializerByPolymorphicDecorator()?.let { navigator.navigate(it.route()) }
        }
    )
}

/**
 * Stateless layout of the settings screen. It takes values and callbacks that are already
 * resolved, so it needs no view model. Its only state of its own is the scroll position.
 */
@Composable
fun RootSettingsScreenInternal(
    theme: AppTheme,
    userEmail: String?,
    subscriptionState: Code,
    shieldSubscriptionState: Any,
    vpnPlanName: String?,
    vpnDaysLeft: Int?,
    vpnExpiration: Long?,
    shieldPlanName: String?,
    shieldExpiration: Long?,
    shieldDaysLeft: Int?,
    locale: Locale?,
    vpnSlotInfo: String,
    hideSignUp: Boolean,
    profilePlateClickAction: () -> Unit,
    authPlateSignUpClickAction: () -> Unit,
    authPlateSignInClickAction: () -> Unit,
    upgradePlateClickAction: () -> Unit,
    vpnPlateClickAction: () -> Unit,
    appPlateClickAction: () -> Unit,
    helpPlateClickAction: () -> Unit,
    debugPanelPlateClickAction: () -> Unit
) {
    val scrollState = rememberScrollState()
    // The top bar adds the status-bar inset before fixing the height, so its total height is the
    // inset plus topBarHeight. The background comes first, so it also fills the area behind the
    // status bar.
    Scaffold(
        topBar = {
            Box(
                modifier = Modifier.background(colorResource(theme.screenBackgroundColor)).statusBarsPadding()
                    .fillMaxWidth()
                    .height(Dimens.topBarHeight),
                contentAlignment = Alignment.Center
            ) {
                TitleText(
                    text = stringResource(R.string.settings_title),
                    color = colorResource(theme.primaryTextColor),
                    modifier = Modifier
                )
            }
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .background(colorResource(theme.screenBackgroundColor))
                .fillMaxSize()
        ) {
            // The Scaffold padding comes after verticalScroll, so it scrolls with the content. It
            // does not form a fixed frame around the visible area.
            Column(
                modifier = Modifier
                    .background(colorResource(theme.screenBackgroundColor))
                    .verticalScroll(scrollState)
                    .padding(padding)
                    .padding(Dimens.spacingLarge)
            ) {
                // The profile plate needs both a non-empty e-mail and a state other than
                // Unauthorized. An account with an e-mail but an Unauthorized state still gets the
                // auth plate. Because of this check, orEmpty() below never changes the value.
                if (!userEmail.isNullOrEmpty() && subscriptionState !is Unauthorized) {
                    ProfilePlate(
                        userEmail = userEmail.orEmpty(),
                        subscriptionState = subscriptionState,
                        shieldSubscriptionState = shieldSubscriptionState,
                        vpnPlanName = vpnPlanName,
                        vpnDaysLeft = vpnDaysLeft,
                        vpnExpiration = vpnExpiration,
                        shieldPlanName = shieldPlanName,
                        shieldExpiration = shieldExpiration,
                        shieldDaysLeft = shieldDaysLeft,
                        vpnSlotInfo = vpnSlotInfo,
                        theme = theme,
                        locale = locale,
                        clickAction = profilePlateClickAction
                    )
                } else {
                    AuthPlate(
                        theme = theme,
                        hideSignUp = hideSignUp,
                        signUpButtonAction = authPlateSignUpClickAction,
                        signInButtonAction = authPlateSignInClickAction
                    )
                }
                // The upgrade plate appears for the eight states listed. Active, OutOfSlots,
                // Trial, Cancelled, CanceledDisabled and any other Code subtype leave it out.
                // Unauthorized is included, so a screen showing the auth plate for that state also
                // shows the upgrade plate.
                if (subscriptionState is Expired || subscriptionState is Ended || subscriptionState is TrialEnded ||
                    subscriptionState is Pending || subscriptionState is NoSubscription ||
                    subscriptionState is Unauthorized || subscriptionState is GracePeriod || subscriptionState is OnHold
                ) {
                    UpgradeSubscriptionPlate(
                        theme = theme,
                        hideSignUp = hideSignUp,
                        clickAction = upgradePlateClickAction
                    )
                }
                // The top padding here is spacingLarge. When the upgrade plate is shown, its own
                // bottom padding adds to this, so the gap becomes two times spacingLarge. Without
                // the upgrade plate, the gap below the profile or auth plate is a single
                // spacingLarge.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = Dimens.spacingLarge),
                    shape = RoundedCornerShape(Dimens.plateCornerRadius),
                    color = colorResource(theme.plateBackgroundColor)
                ) {
                    // RootSettingsContent draws the remaining entries and receives the vpn, app,
                    // help and debug panel callbacks in that order.
                    RootSettingsContent(
                        theme, vpnPlateClickAction, appPlateClickAction, helpPlateClickAction,
                        debugPanelPlateClickAction
                    )
                }
            }
        }
    }
}

/**
 * Clickable upgrade banner. The caller decides when it appears, and the whole row responds to
 * taps.
 */
@Composable
fun UpgradeSubscriptionPlate(
    theme: AppTheme,
    hideSignUp: Boolean,
    clickAction: () -> Unit
) {
    // The padding sits outside the Surface, so it adds space between plates instead of inside the
    // coloured area.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spacingLarge),
        shape = RoundedCornerShape(Dimens.plateCornerRadius),
        color = colorResource(theme.plateBackgroundColor)
    ) {
        Row(
            modifier = Modifier
                .background(colorResource(theme.plateBackgroundColor))
                .clickable(onClick = clickAction)
                .padding(horizontal = Dimens.spacingLarge),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is premiumIcon when hideSignUp is set, and upgradeIcon otherwise. It is the
            // only part of the plate that depends on that flag.
            Image(
                painter = painterResource(if (hideSignUp) theme.premiumIcon else theme.upgradeIcon),
                contentDescription = "",
                modifier = Modifier.padding(
                    top = Dimens.spacingSmall,
                    end = Dimens.spacingMedium,
                    bottom = Dimens.spacingSmall
                )
            )
            // weight(1f) keeps the arrow at the end of the row. The title and description are cut
            // with an ellipsis when space runs short.
            Column(modifier = Modifier.weight(1f)) {
                SubtitleText(
                    text = stringResource(R.string.upgrade_title),
                    color = colorResource(theme.primaryTextColor),
                    overflow = TextOverflow.Ellipsis
                )
                BodyText(
                    text = stringResource(R.string.upgrade_description),
                    color = colorResource(theme.secondaryTextColor),
                    overflow = TextOverflow.Ellipsis
                )
            }
            Image(
                painter = painterResource(theme.arrowIcon),
                contentDescription = "",
                modifier = Modifier.padding(start = Dimens.spacingMedium)
            )
        }
    }
}

/** Whole days until the plan's expiry (in seconds), 0 once it has passed. */
private fun SubscriptionV3.daysLeft(): Int =
    ((expiryTime - System.currentTimeMillis() / 1000) / 86400).toInt().coerceAtLeast(0)
