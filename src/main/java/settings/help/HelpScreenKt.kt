/*
 * Builds the Help settings screen in Compose and routes its taps to HelpViewModel. HelpScreen
 * collects the view model's flows (app version, user, snackbar, dialog) into state, wraps each
 * click handler in a remembered lambda, and passes plain values and callbacks down to
 * HelpScreenInternal, which lays out the toolbar, two cards of plates and a bottom version button.
 * Each of the four plate handlers checks connectivity first and, when offline, shows a
 * no-connection snackbar instead of acting. Dialog and snackbar visibility live in the view model,
 * so the private helpers change them only through its methods.
 */
package settings.help

import app.task.LocalAccountSource
import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.constant.NavigationType
import com.user.api.UserV2
import app.theme4.UpdateSnackbar as SnackbarEffect
import app.theme4.SnackbarState
import app.theme4.Dimens.cornerRadius
import app.theme4.Dimens.iconSize
import app.theme4.Dimens.lineHeightMedium
import app.theme4.Dimens.sectionSpacing
import app.theme4.Dimens.spacingMedium
import app.theme4.Dimens.spacingSmall
import app.theme4.Dimens.textSizeMedium
import app.compose.view.Icon as ColoredIcon
import app.compose.view.Toolbar
import app.device2.DeviceUtils
import app.dialog.AppDialog as DialogHost
import app.dialog.DialogState
import app.dialog.DialogType
import app.ui.interactive.CustomRippleButton
import app.ui.interactive.NotificationSnackbar
import app.ui.interactive.textAndIconPlate
import app.navigation2.FeatureNavigatorViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import locals.LocalAppTheme
import app.navigation2.FeatureNavigatorViewModel as CancelFlowNavigator
import navigation.navigate
import app.network.NetworkUtils
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import com.ralvidor.connect.R
import theme.AppTheme
import unnamed.bodyRegularText
import unnamed.captionRegularMText
import app.settings2.findActivity
import app.settings2.sendFeedbackEmail
import webview.api.SupportDialogArgs

/**
 * These readers take the State holder rather than its value, so a click handler that calls them
 * reads the value current at tap time, not the one captured when the lambda was remembered.
 */
private fun readStringState(state: MutableState<String>): String = state.value
private fun readUser(state: State<UserV2?>): UserV2? = state.value
private fun readSnackbarState(state: State<SnackbarState>): SnackbarState = state.value

/**
 * Wired in HelpScreen as the onSignIn callback, so every create-account dialog button ends by
 * replacing the dialog state with a hidden one.
 */
private fun dismissDialog(vpn: HelpViewModel) {
    vpn.setDialog(DialogState(show = false))
}

/**
 * Used as the toolbar's click action; it only calls canNavigate on the navigator it is given.
 */
private fun popBack(navigator: CancelFlowNavigator) {
    navigator.canNavigate()
}

/**
 * Runs for the first plate in the support card. vpn.resetState() is called before the connectivity
 * check, so it happens even when the tap then stops at the offline snackbar.
 */
private fun onAccountClick(vpn: HelpViewModel, networkUtils: NetworkUtils, context: Context, userState: State<UserV2?>, emailState: MutableState<String>, onSignIn: () -> Unit, navigator: CancelFlowNavigator, accountSource: LocalAccountSource, navigationType: NavigationType) {
    vpn.resetState()

    if (!networkUtils.isOnline()) {
        val message = context.getString(R.string.no_internet_connection)
        vpn.showSnackbar(SnackbarState(true, message))
        return
    }

    // With an activity, vpn.openActivity takes over. Without one, a signed-in user gets a feedback
    // email built from the stored email and user id, and a signed-out user gets the create-account
    // dialog.
    val activity = context.findActivity()
    if (activity != null) {
        vpn.openActivity(activity)
    } else {
        val user = readUser(userState)
        if (user != null) {
            sendFeedbackEmail(context, readStringState(emailState), user.id, null)
        } else {
            // resetDialog runs before the new DialogState is set, and the three callbacks decide
            // what each button does: positive goes to sign-up, negative and dismiss both just
            // close the dialog.
            vpn.resetDialog()
            vpn.setDialog(DialogState(show = true, dialogType = DialogType.CREATE_ACCOUNT, onPositiveAction = { onSignInSuccess(vpn, onSignIn, navigator, accountSource, navigationType) }, onNegativeAction = { onDialogCancel(vpn, onSignIn) }, onDismissAction = { onDialogDismiss(vpn, onSignIn) }))
        }
    }
}

/**
 * Order matters here: the dialog is accepted and then hidden through onSignIn before navigation
 * starts, so the dialog is not left showing over the create-account route, whose destination is
 * built from navigationType.name.
 */
private fun onSignInSuccess(vpn: HelpViewModel, onSignIn: () -> Unit, navigator: CancelFlowNavigator, accountSource: LocalAccountSource, navigationType: NavigationType) {
    vpn.acceptDialog()
    onSignIn()
    navigate(navigator, accountSource.createAccountDestination(navigationType.name).route())
}

/**
 * onDialogCancel and onDialogDismiss do the same two steps: vpn.closeDialog() and then the hide
 * callback, so they differ only in which dialog event they are bound to.
 */
private fun onDialogCancel(vpn: HelpViewModel, onSignIn: () -> Unit) {
    vpn.closeDialog()
    onSignIn()
}

private fun onDialogDismiss(vpn: HelpViewModel, onSignIn: () -> Unit) {
    vpn.closeDialog()
    onSignIn()
}

/**
 * Runs for the FAQ plate. markContactStarted is recorded before the offline check, so it is
 * counted even when no screen opens.
 */
private fun onContactClick(vpn: HelpViewModel, networkUtils: NetworkUtils, context: Context, navigator: CancelFlowNavigator, featureNavigator: SupportDialogArgs) {
    vpn.markContactStarted()

    if (!networkUtils.isOnline()) {
        val message = context.getString(R.string.no_internet_connection)
        vpn.showSnackbar(SnackbarState(true, message))
        return
    }

    val activity = context.findActivity()
    if (activity != null) {
        vpn.openContact(activity)
    } else {
        // With no activity, the route is built from the faq_url string and the faq string plus two
        // true flags, then pushed on the root navigator.
        val subject = context.getString(R.string.faq_url)
        val body = context.getString(R.string.faq)
        navigate(navigator, featureNavigator.contactRoute(subject, body, true, true).route())
    }
}

/**
 * Runs for the terms plate. setPrivacyType gets the navigationType name before the offline check,
 * and the route uses the terms_url and terms_title strings, leaving contactRoute's remaining
 * arguments at their defaults.
 */
private fun onPrivacyClick(vpn: HelpViewModel, navigationType: NavigationType, networkUtils: NetworkUtils, context: Context, navigator: CancelFlowNavigator, featureNavigator: SupportDialogArgs) {
    vpn.setPrivacyType(navigationType.name)

    if (!networkUtils.isOnline()) {
        val message = context.getString(R.string.no_internet_connection)
        vpn.showSnackbar(SnackbarState(true, message))
        return
    }

    val subject = context.getString(R.string.terms_url)
    val body = context.getString(R.string.terms_title)
    navigate(navigator, featureNavigator.contactRoute(subject, body).route())
}

/**
 * Same flow as onPrivacyClick, but it records through setPrivacyPolicyType and opens the
 * privacy_url and privacy_title strings.
 */
private fun onPrivacyPolicyClick(vpn: HelpViewModel, navigationType: NavigationType, networkUtils: NetworkUtils, context: Context, navigator: CancelFlowNavigator, featureNavigator: SupportDialogArgs) {
    vpn.setPrivacyPolicyType(navigationType.name)

    if (!networkUtils.isOnline()) {
        val message = context.getString(R.string.no_internet_connection)
        vpn.showSnackbar(SnackbarState(true, message))
        return
    }

    val subject = context.getString(R.string.privacy_url)
    val body = context.getString(R.string.privacy_title)
    navigate(navigator, featureNavigator.contactRoute(subject, body).route())
}

/**
 * Stateless entry for the screen: it gets only values and callbacks, so it can be shown without a
 * view model.
 */
@Composable
fun HelpScreenInternal(
    theme: AppTheme,
    appVersion: String?,
    snackbarState: SnackbarState,
    topbarAction: () -> Unit,
    contactAction: () -> Unit,
    FAQAction: () -> Unit,
    termsAction: () -> Unit,
    privacyAction: () -> Unit,
    appVersionClick: () -> Unit,
)
{
    // The same theme background color is set on the Scaffold, the toolbar and the body Column, so
    // no gap in color shows between them.
    Scaffold (
        topBar = {
            Toolbar(
                theme = theme,
                title = stringResource(R.string.help),
                color = colorResource(theme.backgroundColor()),
                modifier = Modifier.statusBarsPadding(),
                onClickAction = topbarAction,
            )
        },
        backgroundColor = colorResource(theme.backgroundColor()),
        content = { padding ->
            HelpScreenBody(
                theme = theme,
                contactAction = contactAction,
                FAQAction = FAQAction,
                termsAction = termsAction,
                privacyAction = privacyAction,
                appVersionClick = appVersionClick,
                snackbarState = snackbarState,
                appVersion = appVersion,
                padding = padding,
            )
        },
    )
}

/**
 * The Scaffold's padding is passed in, but the Column spaces itself with navigationBarsPadding and
 * its own start, top and end spacing.
 */
@Composable
private fun HelpScreenBody(
    theme: AppTheme,
    contactAction: () -> Unit,
    FAQAction: () -> Unit,
    termsAction: () -> Unit,
    privacyAction: () -> Unit,
    appVersionClick: () -> Unit,
    snackbarState: SnackbarState,
    appVersion: String?,
    padding: PaddingValues,
) {
    Column(
        Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .background(colorResource(theme.backgroundColor()))
            .padding(start = spacingMedium, top = spacingMedium, end = spacingMedium)
    ) {
        // Section order is fixed: support title, contact card, legal title, legal card, then the
        // bottom area.
        bodyRegularText(stringResource(R.string.support), colorResource(theme.sectionTitleColor()), textSizeMedium, lineHeight = lineHeightMedium)
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = spacingMedium),
            shape = RoundedCornerShape(cornerRadius),
            backgroundColor = colorResource(theme.cardColor()),
        ) {
            ContactSection(theme, contactAction, FAQAction)
        }

        bodyRegularText(
            stringResource(R.string.legal),
            colorResource(theme.sectionTitleColor()),
            textSizeMedium,
            lineHeight = lineHeightMedium,
            modifier = Modifier.padding(top = sectionSpacing),
        )
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = spacingMedium),
            shape = RoundedCornerShape(cornerRadius),
            backgroundColor = colorResource(theme.cardColor()),
        ) {
            FaqSection(theme, termsAction, privacyAction)
        }

        // fillMaxSize inside the Column takes the space left below the two cards, and BottomCenter
        // pins the version button and the snackbar to the bottom edge.
        Box(
            Modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // appVersionClick is given both to CustomRippleButton and to a clickable modifier on
            // the same element.
            CustomRippleButton(
                appVersionClick,
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = appVersionClick),
                colorResource(theme.rippleColor()),
            ) {
                RippleButtonContent(appVersion, theme)
            }
            AppVersionText(snackbarState, theme)
        }
    }
}

/**
 * Both plates share the theme colors. The first has square corners, and the second has rounded
 * corners and no ripple, so it closes off the bottom of the card.
 */
@Composable
private fun ContactSection(
    theme: AppTheme,
    contactAction: () -> Unit,
    FAQAction: () -> Unit,
) {
    Column(Modifier.background(colorResource(theme.cardColor()))) {
        textAndIconPlate(
            text = stringResource(R.string.contact_us),
            textColor = theme.plateTextColor(),
            backgroundColor = theme.plateBackground(),
            showRoundedCorners = false,
            leadingColor = colorResource(theme.plateLeadingColor()),
            trailingColor = colorResource(theme.plateTrailingColor()),
            action = contactAction,
        )
        textAndIconPlate(
            text = stringResource(R.string.faq),
            textColor = theme.plateTextColor(),
            backgroundColor = theme.plateBackground(),
            withRipple = false,
            showRoundedCorners = true,
            leadingColor = colorResource(theme.plateLeadingColor()),
            trailingColor = colorResource(theme.plateTrailingColor()),
            action = FAQAction,
        )
    }
}

/**
 * Neither plate here asks for rounded corners, unlike the last plate in ContactSection.
 */
@Composable
private fun FaqSection(
    theme: AppTheme,
    termsAction: () -> Unit,
    privacyAction: () -> Unit,
) {
    Column(Modifier.background(colorResource(theme.cardColor()))) {
        textAndIconPlate(
            text = stringResource(R.string.terms_of_service),
            textColor = theme.plateTextColor(),
            backgroundColor = theme.plateBackground(),
            showRoundedCorners = false,
            leadingColor = colorResource(theme.plateLeadingColor()),
            trailingColor = colorResource(theme.plateTrailingColor()),
            action = termsAction,
        )
        textAndIconPlate(
            text = stringResource(R.string.privacy_policy),
            textColor = theme.plateTextColor(),
            backgroundColor = theme.plateBackground(),
            withRipple = false,
            showRoundedCorners = false,
            leadingColor = colorResource(theme.plateLeadingColor()),
            trailingColor = colorResource(theme.plateTrailingColor()),
            action = privacyAction,
        )
    }
}

/**
 * The two weight(1f) spacers split the free width equally, which centers the icon and caption in
 * the row. When text is null only the spacers remain, so the button is still there and clickable
 * but empty.
 */
@Composable
private fun RowScope.RippleButtonContent(
    text: String?,
    theme: AppTheme,
) {
    Spacer(Modifier.weight(1f))
    if (text != null) {
        ColoredIcon(
            ImageVector.vectorResource(R.drawable.ic_copy),
            Modifier.size(iconSize),
            colorResource(theme.hintColor()),
        )
        Spacer(Modifier.width(spacingSmall))
        // The version string is passed as the format argument of R.string.app_version. For
        // example, text "2.3" is placed into that resource's format.
        captionRegularMText(
            text = stringResource(R.string.app_version, text),
            textColor = colorResource(theme.hintColor()),
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(vertical = spacingMedium),
        )
    }
    Spacer(Modifier.weight(1f))
}

/**
 * Visibility follows snackbarState.show alone. The same state is also handed to SnackbarEffect in
 * HelpScreen together with vpn.
 */
@Composable
private fun AppVersionText(
    snackbarState: SnackbarState,
    theme: AppTheme,
) {
    // Slides in from and out to below its own bounds.
    AnimatedVisibility(
        visible = snackbarState.show,
        enter = slideIn(initialOffset = { IntOffset(0, it.height) }),
        exit = slideOut(targetOffset = { IntOffset(0, it.height) }),
    ) {
        NotificationSnackbar(
            snackbarState.message,
            theme,
            modifier = Modifier.padding(horizontal = spacingMedium, vertical = spacingSmall),
        )
    }
}

/**
 * Called during composition, so reading these values subscribes HelpScreen to recompose when the
 * version or dialog flow emits.
 */
private fun readVersionName(state: State<String?>): String? = state.value
private fun readDialogState(state: State<DialogState>): DialogState = state.value

/**
 * Defaults come from Koin. The navigator is the view model with the "root" qualifier, so
 * navigation from this screen goes through that shared instance.
 */
@Composable
fun HelpScreen(
    vpn: HelpViewModel = koinViewModel(),
    networkUtils: NetworkUtils = koinInject(),
    deviceUtils: DeviceUtils = koinInject(),
    cancelFlowNavigator: CancelFlowNavigator = koinViewModel(qualifier = named("root")),
    featureNavigator: SupportDialogArgs = koinInject(),
    theme: AppTheme = LocalAppTheme.current,
    localAccountSource: LocalAccountSource = koinInject(),
    navigationType: NavigationType = NavigationType.HELP
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started, so values
    // emitted in the background appear on return.
    val versionNameState = vpn.appVersion.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // The device email is read once on first composition and kept for as long as this screen stays
    // in composition.
    val emailState: MutableState<String> = remember { mutableStateOf(deviceUtils.email()) }
    val userState = vpn.user.collectAsStateWithLifecycle()
    val snackBarState = vpn.snackbarState.collectAsStateWithLifecycle()

    // remember has no keys, so each lambda is built once and keeps the first vpn, context and
    // navigator it saw. userState and emailState are State holders, so reading them inside a
    // lambda still sees current values.
    val onSignInDialogDismiss = remember { { dismissDialog(vpn) } }
    val onBack = remember { { popBack(cancelFlowNavigator) } }
    // Naming is crossed: onContact runs onAccountClick, and onFaq runs onContactClick.
    val onContact = remember {
        {
            onAccountClick(vpn = vpn, networkUtils = networkUtils, context = context, userState = userState, emailState = emailState, onSignIn = onSignInDialogDismiss, navigator = cancelFlowNavigator, accountSource = localAccountSource, navigationType = navigationType)
        }
    }
    val onFaq = remember {
        {
            onContactClick(vpn = vpn, networkUtils = networkUtils, context = context, navigator = cancelFlowNavigator, featureNavigator = featureNavigator)
        }
    }
    val onTerms = remember {
        {
            onPrivacyClick(vpn = vpn, navigationType = navigationType, networkUtils = networkUtils, context = context, navigator = cancelFlowNavigator, featureNavigator = featureNavigator)
        }
    }
    val onPrivacy = remember {
        {
            onPrivacyPolicyClick(vpn = vpn, navigationType = navigationType, networkUtils = networkUtils, context = context, navigator = cancelFlowNavigator, featureNavigator = featureNavigator)
        }
    }
    // The launch uses the composition's scope, so a copy still loading is cancelled when
    // HelpScreen leaves composition.
    val onVersionClick = remember { { launchShowMessage(scope, clipboardManager, vpn) } }

    // Shows whatever DialogState the view model holds now. onAccountClick sets it, and
    // dismissDialog replaces it with show = false.
    DialogHost(readDialogState(vpn.dialogState.collectAsStateWithLifecycle()))
    // Gets the same snackbar value as HelpScreenInternal below, so both read one emission in each
    // composition.
    SnackbarEffect(readSnackbarState(snackBarState), vpn)
    HelpScreenInternal(
        theme = theme,
        appVersion = readVersionName(versionNameState),
        snackbarState = readSnackbarState(snackBarState),
        topbarAction = onBack,
        contactAction = onContact,
        FAQAction = onFaq,
        termsAction = onTerms,
        privacyAction = onPrivacy,
        appVersionClick = onVersionClick,
    )
}

/**
 * Tapping the version row loads the message through showMessage off the main thread and copies it
 * to the clipboard, which matches the copy icon drawn beside the version.
 */
private fun launchShowMessage(scope: CoroutineScope, clipboardManager: ClipboardManager, vpn: HelpViewModel) {
    scope.launch {
        showMessage(clipboardManager, vpn)
    }
}
