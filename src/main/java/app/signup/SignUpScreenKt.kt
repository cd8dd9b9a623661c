/*
 * Builds the sign-up screen in two layers. SignUpScreen collects the view model's state flows,
 * takes its navigation objects from Koin and builds the callbacks; SignUpInternal only draws the
 * form from those values and lambdas. Field edits go to the view model, and results come back
 * through signUpStatus, which an effect turns into navigation on success or into error handling on
 * failure. Failures go to handleAuthErrors first; if it returns false, mapValidationErrors checks
 * for a network error, then for empty fields, and finally localizes the first error. Snackbars
 * appear when a SnackBarState is written to the view model, and a timed effect hides them.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package app.signup

import analytics.AuthErrorLogger
import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.error.ApiError
import app.ui.interactive.BaseAuthTextField
import app.ui.interactive.RegularButton as BaseButton
import app.ui.interactive.NotificationSnackbar as BaseSnackbar
import errors.handleKnownErrors as handleAuthErrors
import login.AuthBottomBlock as GoogleAuthButtons
import login.keyboardAsState
import com.constant.NavigationType
import locals.LocalAppTheme
import oz.CancelFlowRouteProvider as ScreenDestinations
import feature.BottomBarHolderApi
import auth.validation.ValidationCodes
import services.isGoogleServicesAvailable as isGoogleAuthAvailable
import androidx.activity.compose.LocalActivity
import androidx.compose.ui.text.input.ImeAction
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.task.LocalAccountSource as LoginDestinations
import app.navigation2.FeatureNavigatorViewModel as Navigator
import app.network.NetworkUtils as NetworkMonitor
import webview.api.SupportDialogArgs as WebViewDestinations
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import com.ralvidor.connect.R
import theme.AppTheme
import app.theme4.Dimens.googleButtonBottomPadding as ButtonBottomPadding
import app.theme4.TextFieldErrorState as ErrorState
import app.theme4.Dimens.screenPadding as HorizontalScreenPadding
import app.theme4.FullScreenLoader as LoadingOverlay
import app.theme4.Dimens.sectionSpacing as SectionSpacing
import app.theme4.SnackbarState as SnackBarState
import unnamed.SignUpHintText as AccountActionRow
import unnamed.TermsAndPolicyText
import unnamed.TitleText

/**
 * Draws the form only from its parameters and raises every user action through a lambda, so it can
 * be previewed or tested without a view model. When SignUpScreen calls it, that caller passes its
 * own scroll state and requester, so the defaults are not used.
 */
@Composable
fun SignUpInternal(
    theme: AppTheme,
    loading: Boolean,
    email: String,
    emailErrorState: ErrorState,
    password: String,
    passwordErrorState: ErrorState,
    snackBarState: SnackBarState,
    scrollState: ScrollState = rememberScrollState(),
    bringIntoViewRequester: BringIntoViewRequester = remember { BringIntoViewRequester() },
    topBarAction: () -> Unit,
    loginAction: () -> Unit,
    policyAction: () -> Unit,
    termsOfUseAction: () -> Unit,
    signUpAction: () -> Unit,
    googleAuth: () -> Unit,
    passwordVisibilityChangeAction: () -> Unit,
    emailFocusChangedAction: (FocusState) -> Unit,
    passwordFocusChangedAction: (FocusState) -> Unit,
    passwordImeAction: (Any) -> Unit,
    emailValueChangedAction: (String) -> Unit,
    passwordValueChangedAction: (String) -> Unit,
) {
    // Google Play availability is read once per composition lifetime and remembered with no key,
    // so a later change in availability does not switch between the Google block and the plain
    // button.
    val showGoogleAuth by remember { mutableStateOf(isGoogleAuthAvailable()) }

    Scaffold(
        topBar = {
            // ---------------- HEADER ----------------
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(theme.background))
                    .statusBarsPadding()
            ) {
                // The back icon has no content description and is always tinted white, whatever
                // the theme's text colours are.
                IconButton(onClick = { topBarAction() }) {
                    Icon(
                        painter = painterResource(theme.backIcon),
                        contentDescription = null,
                        tint = Color.White
                    )
                }
            }
        }
    ) { padding ->

        // ---------------- CONTENT ----------------
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(theme.background))
                .verticalScroll(scrollState)
                .imePadding()
                .navigationBarsPadding()
                .padding(padding)
                .padding(horizontal = HorizontalScreenPadding)
        ) {
            // TitleText receives a resolved Color, while AccountActionRow and TermsAndPolicyText
            // below receive the theme's raw colour resource ids.
            TitleText(
                stringResource(R.string.create_account),
                colorResource(theme.colorTextPrimary),
                modifier = Modifier.padding(top = dimensionResource(R.dimen.spacing_medium))
            )

            // The trailing lambda is the click handler for the log-in link and forwards to
            // loginAction.
            AccountActionRow(
                stringResource(R.string.sign_up_have_account),
                theme.colorTextPrimary,
                theme.colorLink,
                stringResource(R.string.sign_up_log_in),
                Modifier.padding(top = SectionSpacing)
            ) { loginAction() }

            // Both fields share one BaseAuthTextField. The email field gets false and
            // ImeAction.Next, and the password field gets true and ImeAction.Done. Only the
            // password field is given an IME callback and a visibility-toggle callback.
            Column(
                modifier = Modifier.padding(vertical = dimensionResource(R.dimen.spacing_large))
            ) {
                // -------- Email --------
                BaseAuthTextField(
                    stringResource(R.string.sign_up_email_label),
                    email,
                    emailErrorState,
                    false,
                    ImeAction.Next,
                    modifier = Modifier.onFocusChanged(emailFocusChangedAction),
                    theme = theme,
                    onValueChange = emailValueChangedAction
                )

                // -------- Password --------
                BaseAuthTextField(
                    stringResource(R.string.sign_up_password_label),
                    password,
                    passwordErrorState,
                    true,
                    ImeAction.Done,
                    passwordImeAction,
                    Modifier
                        .padding(top = dimensionResource(R.dimen.spacing_medium))
                        .onFocusChanged(passwordFocusChangedAction),
                    theme,
                    passwordVisibilityChangeAction,
                    passwordValueChangedAction
                )
            }

            Spacer(modifier = Modifier.weight(1f))

            Box(modifier = Modifier.padding(vertical = SectionSpacing)) {
                // The tags are fixed literals that are not localized, unlike the visible texts.
                // The separator is the localized word with one space added on each side.
                TermsAndPolicyText(
                    textColor = theme.colorTextSecondary,
                    linkColor = theme.colorLink,
                    prefix = stringResource(R.string.terms_prefix),
                    termsText = stringResource(R.string.terms_of_service),
                    termsTag = "Terms of Service",
                    policyText = stringResource(R.string.privacy_policy),
                    policyTag = "policy",
                    separator = " " + stringResource(R.string.sign_up_and) + " ",
                    onPolicyClick = policyAction,
                    onTermsClick = termsOfUseAction
                )

                // -------- Error Snackbar --------
                Column(modifier = Modifier) {
                    // Box stacks its children, so when it is visible the snackbar is drawn on top
                    // of the terms text rather than pushing it down.
                    AnimatedVisibility(visible = snackBarState.show) {
                        BaseSnackbar(snackBarState.message, theme)
                    }
                }
            }

            // -------- SignUp BUTTON --------
            if (showGoogleAuth) {
                // The Google block receives the string resource id rather than resolved text. It
                // also receives the shared bringIntoViewRequester that the field focus callbacks
                // use.
                GoogleAuthButtons(theme, R.string.create_account, signUpAction, bringIntoViewRequester, googleAuth)
            } else {
                // The plain button appears only when Google sign-in is unavailable, and it
                // triggers the same signUpAction.
                BaseButton(
                    buttonText = stringResource(R.string.create_account),
                    backgroundColor = colorResource(theme.buttonColor),
                    textColor = colorResource(theme.buttonTextColor),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = ButtonBottomPadding),
                    clickAction = signUpAction
                )
            }
        }

        // The overlay is emitted after the Column inside the Scaffold content, so it is drawn over
        // the whole form while loading is true.
        if (loading) {
            LoadingOverlay()
        }
    }
}

/**
 * Stateful entry point. It turns view-model flows into state, turns user actions into view-model
 * calls or navigation, and reacts to signUpStatus. The navigator is the view model registered
 * under the "root" qualifier; every other dependency comes from Koin or the local theme.
 */
@Composable
fun SignUpScreen(
    launchType: NavigationType,
    showBack: Boolean,
    viewModel: SignUpViewModel = koinViewModel(),
    destinations: ScreenDestinations = koinInject(),
    navigator: Navigator = koinViewModel(qualifier = named("root")),
    webViewDestinations: WebViewDestinations = koinInject(),
    loginDestinations: LoginDestinations = koinInject(),
    theme: AppTheme = LocalAppTheme.current,
    networkMonitor: NetworkMonitor = koinInject(),
    mainDestinations: BottomBarHolderApi = koinInject(),
) {
    val email by viewModel.email.collectAsStateWithLifecycle()
    val emailErrorState by viewModel.emailState.collectAsStateWithLifecycle()
    val password by viewModel.password.collectAsStateWithLifecycle()
    val passwordErrorState by viewModel.passwordState.collectAsStateWithLifecycle()
    val snackBarState by viewModel.snackbarState.collectAsStateWithLifecycle()
    // signUpStatus needs an explicit initial value, which starts as not successful with no errors,
    // so the observer effect does nothing on first composition.
    val signUpStatus by viewModel.signUpStatus.collectAsStateWithLifecycle(
        initialValue = SignUpViewModel.SignUpStatus(false, null)
    )

    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    // The activity can be null, and each use below checks for that before calling activity-based
    // sign-up.
    val hostActivity = LocalActivity.current

    // These are remembered here and passed into SignUpInternal, so the focus callbacks and the
    // keyboard effect act on the same objects the layout uses.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()

    val loading by viewModel.isLoading.collectAsStateWithLifecycle()
    val keyboardVisible by keyboardAsState()

    // This lambda is remembered without keys, so it keeps the viewModel, activity and context from
    // the first composition. It records the click before trying sign-in; with no activity it shows
    // the failure snackbar instead.
    val googleAuth: () -> Unit = remember {
        {
            viewModel.onContinueWithGoogleClicked()
            val activity = hostActivity
            if (activity != null) {
                viewModel.signUpWithGoogle(activity)
            } else {
                viewModel.showSnackbar(SnackBarState(true, context.getString(R.string.google_sign_in_failed)))
            }
        }
    }

    // Keep the bottom of the form visible while the keyboard is open.
    LaunchedEffect(keyboardVisible) {
        // animateScrollTo is clamped to the scroll state's maximum, so Int.MAX_VALUE always lands
        // at the bottom. The effect reruns only when keyboard visibility changes, and closing the
        // keyboard does not scroll back.
        if (keyboardVisible) {
            scrollState.animateScrollTo(Int.MAX_VALUE)
        }
    }

    // Hide the snack bar after two seconds.
    LaunchedEffect(snackBarState.show) {
        // The effect is keyed on show alone. If the message changes while show stays true, the
        // two-second timer is not restarted; if show turns false early, the pending delay is
        // cancelled.
        if (!snackBarState.show) return@LaunchedEffect
        delay(2000)
        viewModel.showSnackbar(SnackBarState(false, ""))
        // The status is reset together with the snackbar so that the next sign-up attempt starts
        // from a neutral status.
        viewModel.setSignUpStatus(SignUpViewModel.SignUpStatus(false, null))
    }

    // ---------------- OBSERVERS -> SIDE EFFECTS ----------------

    LaunchedEffect(signUpStatus) {
        // On success, a form sign-up calls submitSignUp with the activity before leaving, while a
        // Google sign-up skips that call. Both then navigate with popUpTo(0) inclusive.
        if (signUpStatus.success) {
            if (!signUpStatus.fromGoogleAuth) {
                val activity = hostActivity
                if (activity != null) {
                    viewModel.submitSignUp(activity)
                }
            }
            // Only the breach-alert premium launch type leads to the price screen, which receives
            // the launch type's name. Every other launch type goes to the bottom-bar host.
            if (launchType == NavigationType.BREACH_ALERT_PREMIUM_SCREEN) {
                navigator.navigate(destinations.priceScreenNavType(launchType.name).route()) {
                    popUpTo(0) { inclusive = true }
                }
            } else {
                navigator.navigate(mainDestinations.createBottomBar().route()) {
                    popUpTo(0) { inclusive = true }
                }
            }
        } else {
            val errors = signUpStatus.errors
            if (errors != null) {
                // The status is cleared before handling so these errors are processed once. The
                // reset is a new key value, which reruns the effect, and that run finds no errors.
                viewModel.setSignUpStatus(SignUpViewModel.SignUpStatus(false, null))
                val isGoogle = signUpStatus.fromGoogleAuth
                // The label passed along names the flow that failed. handleAuthErrors reports
                // through its Boolean whether it dealt with the errors; only false falls through
                // to the local mapping.
                if (!handleAuthErrors(
                        context,
                        errors,
                        viewModel,
                        if (isGoogle) "Signup with Google failed" else "Sign Up form filled error"
                    )
                ) {
                    mapValidationErrors(
                        errors,
                        viewModel,
                        context,
                        if (signUpStatus.fromGoogleAuth) "Signup with Google failed" else "Sign Up form filled error"
                    )
                }
            }
        }
    }

    // Remembered without keys, so showBack keeps its first value. With showBack it jumps to the
    // bottom-bar host with the same pop options as success; otherwise it defers to
    // navigator.canNavigate().
    val topBarAction: () -> Unit = remember {
        {
            if (showBack) {
                navigator.navigate(mainDestinations.createBottomBar().route()) {
                    popUpTo(0) { inclusive = true }
                }
            } else {
                navigator.canNavigate()
            }
        }
    }

    // Navigates to sign-in, tagging the source as "SIGN_UP" and passing showBack through.
    // launchSingleTop prevents stacking duplicates, and popping the current route inclusively
    // replaces this screen. If the controller or route is null, no pop happens.
    val loginAction: () -> Unit = remember {
        {
            viewModel.trackLoginClicked()
            navigator.navigate(loginDestinations.signIn("SIGN_UP", showBack).route()) {
                launchSingleTop = true
                navigator.navController?.currentBackStackEntry?.destination?.route?.let { route ->
                    popUpTo(route) { inclusive = true }
                }
            }
        }
    }

    // The click is tracked even when offline. Offline, it only shows a snackbar; online, it opens
    // the policy URL and title in the web view with a fixed set of flags and empty navigation
    // options.
    val policyAction: () -> Unit = remember {
        {
            viewModel.trackPrivacyPolicyClicked()
            if (!networkMonitor.isOnline()) {
                viewModel.showSnackbar(SnackBarState(true, context.getString(R.string.no_internet_connection)))
            } else {
                navigator.navigate(webViewDestinations.webViewRoute(context.getString(R.string.privacy_policy_url), context.getString(R.string.privacy_policy_title), false, true, false, false, false, true, false, false).route()) {}
            }
        }
    }

    // Mirrors policyAction with the terms URL and title, using the same offline check and the same
    // flag values.
    val termsOfUseAction: () -> Unit = remember {
        {
            viewModel.trackTermsOfServiceClicked()
            if (!networkMonitor.isOnline()) {
                viewModel.showSnackbar(SnackBarState(true, context.getString(R.string.no_internet_connection)))
            } else {
                navigator.navigate(webViewDestinations.webViewRoute(context.getString(R.string.terms_of_use_url), context.getString(R.string.terms_of_use_title), false, true, false, false, false, true, false, false).route()) {}
            }
        }
    }

    // Both the Google block and the plain button use this; it hands the launch type to the view
    // model.
    val signUpAction: () -> Unit = remember { { viewModel.onLaunch(launchType) } }

    val passwordVisibilityChangeAction: () -> Unit = remember { { viewModel.trackShowPasswordClicked() } }

    // Only gaining focus matters; losing focus does nothing. The scroll runs in a coroutine
    // because bringIntoView is a suspend call.
    val emailFocusChangedAction: (FocusState) -> Unit = remember {
        { focusState ->
            if (focusState.isFocused) {
                scope.launch { bringIntoViewRequester.bringIntoView() }
            }
        }
    }

    // This has the same behaviour as the email handler and uses the same requester, so both fields
    // scroll toward the same target rather than toward themselves.
    val passwordFocusChangedAction: (FocusState) -> Unit = remember {
        { focusState ->
            if (focusState.isFocused) {
                scope.launch { bringIntoViewRequester.bringIntoView() }
            }
        }
    }

    val passwordImeAction: (Any) -> Unit = remember {
        {
            // Only Done clears focus; the text field reports no other IME action.
            focusManager.clearFocus()
        }
    }

    // Each keystroke goes straight to the view model, and the field shows the value only after it
    // flows back through the email state.
    val emailValueChangedAction: (String) -> Unit = remember { { str -> viewModel.setEmail(str) } }

    val passwordValueChangedAction: (String) -> Unit = remember { { str -> viewModel.setPassword(str) } }

    // The arguments are positional and follow SignUpInternal's parameter order exactly, so
    // reordering either list silently swaps callbacks of the same type.
    SignUpInternal(
        theme,
        loading,
        email,
        emailErrorState,
        password,
        passwordErrorState,
        snackBarState,
        scrollState,
        bringIntoViewRequester,
        topBarAction,
        loginAction,
        policyAction,
        termsOfUseAction,
        signUpAction,
        googleAuth,
        passwordVisibilityChangeAction,
        emailFocusChangedAction,
        passwordFocusChangedAction,
        passwordImeAction,
        emailValueChangedAction,
        passwordValueChangedAction
    )
}

/**
 * Checks only for empty email and empty password, in any position in the list. Both empty flags
 * both fields without text and shows one snackbar. A single empty field gets an inline message and
 * no snackbar. For example, [emptyEmail, invalidPassword] returns true after flagging only email.
 */
private fun handleLoginErrors(
    errors: List<ApiError>,
    viewModel: SignUpViewModel,
    context: Context,
    type: String,
): Boolean {
    val emptyEmail = errors.any { it.status == ValidationCodes.emptyEmail }
    val emptyPassword = errors.any { it.status == ValidationCodes.emptyPassword }

    if (emptyEmail && emptyPassword) {
        viewModel.setEmailState(ErrorState(true))
        viewModel.setPasswordState(ErrorState(true))
        viewModel.logAuthError(type, "local", "email and password are empty")
        viewModel.showSnackbar(SnackBarState(true, context.getString(R.string.error_empty_email_and_password)))
        return true
    }
    if (emptyEmail) {
        viewModel.logAuthError(type, "local", "empty email")
        viewModel.setEmailState(ErrorState(true, context.getString(R.string.error_empty_email)))
        return true
    }
    if (emptyPassword) {
        viewModel.logAuthError(type, "local", "empty password")
        viewModel.setPasswordState(ErrorState(true, context.getString(R.string.error_empty_password)))
        return true
    }
    return false
}

/**
 * An empty list does nothing. Otherwise a network error wins over all others, then the empty-field
 * checks run. Only after both of those fail is the first error in the list localized and shown;
 * any later errors are ignored.
 */
private fun mapValidationErrors(
    errors: List<ApiError>,
    viewModel: SignUpViewModel,
    context: Context,
    type: String,
) {
    if (errors.isNotEmpty()) {
        if (checkNetwork(errors, viewModel, context)) {
            viewModel.logAuthError(type, "local", "Network error")
            return
        }
        if (!handleLoginErrors(errors, viewModel, context, type)) {
            showErrorState(localizeError(errors[0], context, viewModel, type), viewModel)
        }
    }
}

/**
 * Any matching entry counts, wherever it sits in the list, and the caller logs the network error
 * after this returns true.
 */
private fun checkNetwork(
    errors: List<ApiError>,
    viewModel: SignUpViewModel,
    context: Context
): Boolean {
    // 1024 is the code of a local network error
    if (errors.any { it.status == 1024 }) {
        viewModel.showSnackbar(SnackBarState(true, context.getString(R.string.error_network)))
        return true
    }
    return false
}

/**
 * Fills in a message only when the error has none. It changes the passed ApiError in place and
 * returns that same object. An unknown status gets an empty message, so the snackbar that follows
 * shows empty text. The view model satisfies this parameter, so it is an AuthErrorLogger.
 */
private fun localizeError(
    error: ApiError,
    context: Context,
    viewModel: AuthErrorLogger,
    type: String,
): ApiError {
    if (error.message.isEmpty()) {
        val message = when (error.status) {
            ValidationCodes.emptyEmail -> {
                viewModel.logAuthError(type, "local", "empty email")
                context.getString(R.string.error_empty_email)
            }
            ValidationCodes.invalidEmail -> {
                viewModel.logAuthError(type, "local", "email is not valid")
                context.getString(R.string.error_invalid_email)
            }
            ValidationCodes.emptyPassword -> {
                viewModel.logAuthError(type, "local", "empty password")
                context.getString(R.string.error_empty_password)
            }
            ValidationCodes.invalidPassword -> {
                viewModel.logAuthError(type, "local", "password is not valid")
                context.getString(R.string.error_invalid_password)
            }
            // A weak password is logged with the same text as an invalid one but shows the
            // requirements message to the user.
            ValidationCodes.weakPassword -> {
                viewModel.logAuthError(type, "local", "password is not valid")
                context.getString(R.string.error_password_requirements)
            }
            else -> ""
        }
        error.message = message
    }

    return error
}

/**
 * A field name that matches the email or password field flags that field without inline text.
 * Every call shows the error message in a snackbar, including errors whose name matches no field.
 */
private fun showErrorState(error: ApiError, viewModel: SignUpViewModel) {
    when (error.name) {
        ValidationCodes.emailField -> viewModel.setEmailState(ErrorState(true))
        ValidationCodes.passwordField -> viewModel.setPasswordState(ErrorState(true))
    }
    viewModel.showSnackbar(SnackBarState(true, error.message))
}
