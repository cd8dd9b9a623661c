/*
 * Builds the sign-in screen. LoginScreen reads every form and status value from SignInViewModel
 * flows, wraps view-model calls and navigation into remembered callbacks, and hands both to the
 * stateless SignInInternal layout. Login results come back through loginState. A success clears
 * focus, may save credentials and replaces the back stack with the bottom-bar destination. A
 * failure goes first through handleKnownErrors and then through handleErrors, which writes field
 * error states and snackbar text back into the view model, and those values reach the next
 * composition. A timed effect hides any snackbar that appears, and AuthBottomBlock with
 * GoogleAuthButton replaces the single sign-in button when Google services are available.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package login

import android.app.Activity
import android.content.Context
import androidx.activity.compose.LocalActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralvidor.connect.R
import app.error.ApiError
import app.theme4.Dimens
import androidx.compose.foundation.text.KeyboardActionScope
import app.theme4.FullScreenLoader
import app.theme4.SnackbarState
import app.theme4.TextFieldErrorState
import auth.validation.ValidationCodes
import com.constant.NavigationType
import errors.handleKnownErrors
import kotlinx.coroutines.delay
import app.navigation2.FeatureNavigatorViewModel as NavigatorViewModel
import app.task.LocalAccountSource as SignUpDirections
import feature.BottomBarHolderApi as MainDirections
import webview.api.SupportDialogArgs as WebDirections
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import services.isGoogleServicesAvailable
import theme.AppTheme
import themes.DefaultTheme
import app.ui.interactive.BaseAuthTextField as AuthTextField
import app.ui.interactive.NotificationSnackbar as ErrorSnackbar
import app.ui.interactive.RegularButton as PrimaryButton
import app.compose.view.ButtonShape
import locals.LocalAppTheme
import unnamed.BodyText
import unnamed.ButtonText
import unnamed.LinkText
import unnamed.SignUpHintText
import unnamed.TitleText

// Error code reported for a failed network request
private const val NETWORK_ERROR_CODE = 1024

/**
 * Screen entry point wired to Koin: the view model, the three direction providers and the
 * navigator qualified "root" default to injected instances, so callers normally pass only navType
 * and isEntryPoint. It owns all side effects (result handling, snackbar timeout, keyboard
 * scrolling, saved-credential lookup) and passes plain values and callbacks to SignInInternal,
 * which only draws them.
 */
@Composable
fun LoginScreen(
    navType: NavigationType,
    isEntryPoint: Boolean = false,
    viewModel: SignInViewModel = koinViewModel(),
    signUpDirections: SignUpDirections = koinInject(),
    mainDirections: MainDirections = koinInject(),
    webDirections: WebDirections = koinInject(),
    navigator: NavigatorViewModel = koinViewModel(qualifier = named("root")),
    theme: AppTheme = LocalAppTheme.current,
) {
    // Each flow is collected with lifecycle awareness, so collection pauses while the screen is
    // below STARTED and the last value is kept. Every new value recomposes LoginScreen and flows
    // down into SignInInternal.
    val loginState by viewModel.loginState.collectAsStateWithLifecycle()
    val email by viewModel.email.collectAsStateWithLifecycle()
    val emailError by viewModel.emailError.collectAsStateWithLifecycle()
    val password by viewModel.password.collectAsStateWithLifecycle()
    val passwordError by viewModel.passwordError.collectAsStateWithLifecycle()
    val rememberMe by viewModel.rememberMe.collectAsStateWithLifecycle()
    val snackbarState by viewModel.snackbarState.collectAsStateWithLifecycle()
    // Remembered here so the same requester survives recompositions; SignInInternal attaches it to
    // whichever button ends up at the bottom of the form.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val context = LocalContext.current
    val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()
    // True while the IME bottom inset is above zero; the scroll-to-bottom effect below is keyed on
    // it.
    val isKeyboardOpen by keyboardAsState()
    val focusManager = LocalFocusManager.current
    // May be null when the composition has no hosting activity, which is why the credential and
    // Google calls below check it first.
    val activity: Activity? = LocalActivity.current
    val hideSignUpHint by viewModel.signUpHidden.collectAsStateWithLifecycle()

    // Restarts whenever loginState changes. A non-success that carries errors is a failure to
    // report. A non-success with null errors, such as the reset state, does nothing. A success
    // leads to navigation.
    LaunchedEffect(loginState) {
        if (!loginState.isSuccess) {
            val errors = loginState.errors
            if (errors != null) {
                // The errors are copied into a local first, then the state is reset to a failure
                // with no errors. When this effect restarts for the reset value, it finds null
                // errors and returns, so the same failure is not reported twice.
                viewModel.setLoginState(SignInViewModel.LoginState(false, null))
                // handleKnownErrors gets the errors first; the local handleErrors chain runs only
                // if it returns false. The message passed to both depends on isGoogleSignIn.
                if (!handleKnownErrors(
                        context,
                        errors,
                        viewModel,
                        if (loginState.isGoogleSignIn) "Login with Google failed" else "Log In failed",
                    )
                ) {
                    handleErrors(
                        errors,
                        viewModel,
                        context,
                        if (loginState.isGoogleSignIn) "Login with Google failed" else "Log In failed",
                    )
                }
            }
            return@LaunchedEffect
        }
        // Clearing focus closes the keyboard before the screen is left; the half-second wait that
        // follows comes before both the credential save and the navigation.
        focusManager.clearFocus()
        delay(500L)
        // Credentials are saved only when the login did not use restored credentials and Google
        // services are present. With no activity the save is skipped, but navigation still
        // happens.
        if (!loginState.credentialsRestored && isGoogleServicesAvailable()) {
            val currentActivity = activity
            if (currentActivity != null) {
                viewModel.saveCredentials(currentActivity)
            }
        }
        // popUpTo(0) with inclusive removes the existing destinations, so pressing back from the
        // bottom-bar screen cannot return to sign-in.
        navigator.navigate(mainDirections.createBottomBar().route()) {
            popUpTo(0) { inclusive = true }
        }
    }

    // Hides the snackbar shortly after it is shown
    LaunchedEffect(snackbarState.show) {
        if (!snackbarState.show) {
            return@LaunchedEffect
        }
        // After two seconds the snackbar is hidden and the login state is reset. Hiding flips show
        // to false, which restarts this effect and makes it return at once.
        delay(2000L)
        viewModel.hideSnackbar()
        viewModel.setLoginState(SignInViewModel.LoginState(false, null))
    }

    // Keyed on Unit, so onScreenOpened runs once when LoginScreen enters composition and not on
    // each recomposition.
    LaunchedEffect(Unit) {
        viewModel.onScreenOpened()
    }

    // Every callback here is remembered without keys, so SignInInternal receives the same lambda
    // instances on each recomposition, and each lambda keeps the values it captured at first
    // composition. As an entry point, back goes to the bottom-bar screen with the back stack
    // cleared; otherwise navigator.canNavigate() is called.
    val onBackClick: () -> Unit = remember {
        {
            if (isEntryPoint) {
                navigator.navigate(mainDirections.createBottomBar().route()) {
                    popUpTo(0) { inclusive = true }
                }
            } else {
                navigator.canNavigate()
            }
        }
    }
    val onSignUpClick: () -> Unit = remember {
        {
            viewModel.onSignUpClick()
            // Opens sign-up with the "SIGN_IN" source and the same isEntryPoint flag.
            // launchSingleTop avoids stacking a second copy, and popping the current route
            // inclusive replaces sign-in with sign-up in the back stack. If the controller or its
            // current destination is null, nothing is popped.
            navigator.navigate(signUpDirections.signUp("SIGN_IN", isEntryPoint).route()) {
                launchSingleTop = true
                val currentRoute = navigator.navController?.currentDestination?.route
                if (currentRoute != null) {
                    popUpTo(currentRoute) { inclusive = true }
                }
            }
        }
    }
    // Nothing is returned here; the result arrives later through loginState and is handled by the
    // first effect above.
    val onSignInClick: () -> Unit = remember { { viewModel.signIn(navType) } }

    // Keeps the form scrolled to the bottom while the keyboard is open
    LaunchedEffect(isKeyboardOpen) {
        if (isKeyboardOpen) {
            // Int.MAX_VALUE is a target past the end that ScrollState clamps to its maximum, so
            // the scroll always lands at the very bottom however tall the form is.
            scrollState.animateScrollTo(Int.MAX_VALUE)
        }
    }

    // On gaining focus, and only when Google services and an activity are present, asks the view
    // model for saved credentials, passing the email value; losing focus does nothing.
    val onEmailFocusChange: (FocusState) -> Unit = remember {
        { state ->
            if (state.isFocused && isGoogleServicesAvailable() && activity != null) {
                viewModel.requestSavedCredentials(activity as AppCompatActivity, email)
            }
        }
    }
    val onPasswordFocusChange: (FocusState) -> Unit = remember {
        { state ->
            if (state.isFocused && isGoogleServicesAvailable() && activity != null) {
                viewModel.requestSavedCredentials(activity as AppCompatActivity, password)
            }
        }
    }
    val onEmailChange: (String) -> Unit = remember { { value -> viewModel.onEmailChange(value) } }
    val onPasswordChange: (String) -> Unit = remember { { value -> viewModel.onPasswordChange(value) } }
    val onRememberMeChange: (Boolean) -> Unit = remember { { checked -> viewModel.onRememberMeChange(checked) } }
    val onPasswordVisibilityClick: () -> Unit = remember { { viewModel.togglePasswordVisibility() } }
    // The page link and its title both come from string resources, and the boolean arguments are
    // passed through unchanged. The empty builder adds no back-stack options.
    val onForgotPasswordClick: () -> Unit = remember {
        {
            viewModel.onForgotPasswordClick()
            val title = context.getString(R.string.forgot_password_page_title)
            val link = context.getString(R.string.forgot_password_page_link)
            navigator.navigate(webDirections.webViewRoute(link, title, false, true, false, false, false, true, false, false).route()) {}
        }
    }
    // With an activity, the activity-based Google sign-in is used; otherwise startGoogleSignIn
    // gets the plain context.
    val onGoogleAuthClick: () -> Unit = remember {
        {
            viewModel.onGoogleSignInClick()
            if (activity != null) {
                viewModel.signInWithGoogle(activity)
            } else {
                viewModel.startGoogleSignIn(context)
            }
        }
    }

    // Arguments are passed by position, so their order must match SignInInternal's parameter list
    // exactly. Adjacent callbacks of the same type would still compile if swapped.
    SignInInternal(
        theme,
        email,
        password,
        rememberMe,
        hideSignUpHint,
        emailError,
        passwordError,
        bringIntoViewRequester,
        snackbarState,
        isLoading,
        scrollState,
        navType,
        onBackClick,
        onSignUpClick,
        onSignInClick,
        onEmailFocusChange,
        onPasswordFocusChange,
        onEmailChange,
        onPasswordChange,
        onRememberMeChange,
        onPasswordVisibilityClick,
        onForgotPasswordClick,
        onGoogleAuthClick,
    )
}

/**
 * Fallback error handling, reached only when handleKnownErrors declined the errors. Checks run in
 * priority order and stop at the first that applies: an empty list does nothing, a network error
 * shows one snackbar, then empty fields are flagged, and only after that are the remaining errors
 * given messages and shown. For example, [emptyEmail] stops at checkEmptyFields and never reaches
 * showFieldErrors.
 */
private fun handleErrors(
    errors: List<ApiError>,
    viewModel: SignInViewModel,
    context: Context,
    message: String,
) {
    // Returning here also keeps an empty list away from showFieldErrors, which reads errors[0].
    if (errors.isEmpty()) {
        return
    }
    if (hasNetworkError(context, errors, viewModel)) {
        viewModel.logLoginError(message, "local", "Network error")
        return
    }
    if (!checkEmptyFields(context, errors, viewModel, message)) {
        showFieldErrors(mapErrorMessages(errors, context, viewModel, message), viewModel)
    }
}

/**
 * Returns true when it handled an empty-field error, which tells handleErrors to skip the general
 * path. When both fields are empty, both are flagged without text of their own and one combined
 * snackbar is shown. When only one is empty, that field gets the message text and no snackbar
 * appears. Other errors in the list are ignored once any empty-field error is found.
 */
private fun checkEmptyFields(
    context: Context,
    errors: List<ApiError>,
    viewModel: SignInViewModel,
    message: String,
): Boolean {
    // firstOrNull serves only as an existence check, so repeated errors with the same status count
    // once.
    val emailEmpty = errors.firstOrNull { it.status == ValidationCodes.emptyEmail } != null
    val passwordEmpty = errors.firstOrNull { it.status == ValidationCodes.emptyPassword } != null
    if (emailEmpty && passwordEmpty) {
        viewModel.setEmailError(TextFieldErrorState(true))
        viewModel.setPasswordError(TextFieldErrorState(true))
        viewModel.logLoginError(message, "local", "email and password are empty")
        val text = context.getString(R.string.error_fields_empty)
        viewModel.showSnackbar(SnackbarState(true, text))
        return true
    }
    if (emailEmpty) {
        viewModel.logLoginError(message, "local", "empty email")
        val text = context.getString(R.string.error_email_empty)
        viewModel.setEmailError(TextFieldErrorState(true, text))
        return true
    }
    if (passwordEmpty) {
        viewModel.logLoginError(message, "local", "empty password")
        val text = context.getString(R.string.error_password_empty)
        viewModel.setPasswordError(TextFieldErrorState(true, text))
        return true
    }
    return false
}

/**
 * Returns true if any error has status NETWORK_ERROR_CODE, and shows the network snackbar as a
 * side effect; logging is left to the caller. In that case handleErrors stops, and the other
 * errors in the same list get no handling.
 */
fun hasNetworkError(
    context: Context,
    errors: List<ApiError>,
    viewModel: SignInViewModel,
): Boolean {
    if (errors.firstOrNull { it.status == NETWORK_ERROR_CODE } != null) {
        val text = context.getString(R.string.error_network)
        viewModel.showSnackbar(SnackbarState(true, text))
        return true
    }
    return false
}

/**
 * Reading WindowInsets.ime during composition makes this recompose when the keyboard inset
 * changes. rememberUpdatedState returns the same State object with its value refreshed, so callers
 * can key effects on it.
 */
@Composable
fun keyboardAsState(): State<Boolean> {
    val isImeVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    return rememberUpdatedState(isImeVisible)
}

// Fills in a readable message for every error that came without one
private fun mapErrorMessages(
    errors: List<ApiError>,
    context: Context,
    viewModel: SignInViewModel,
    message: String,
): List<ApiError> {
    // Only errors with an empty message are touched; existing messages are kept. The text is
    // written into the ApiError itself, so the caller's list changes in place and the same list is
    // returned. A status not listed here keeps an empty message. weakPassword logs the same text
    // as invalidPassword but gets the requirements message.
    for (error in errors) {
        if (error.message.isEmpty()) {
            val text =
                when (error.status) {
                    ValidationCodes.emptyEmail -> {
                        viewModel.logLoginError(message, "local", "empty email")
                        context.getString(R.string.error_email_empty)
                    }
                    ValidationCodes.emptyPassword -> {
                        viewModel.logLoginError(message, "local", "empty password")
                        context.getString(R.string.error_password_empty)
                    }
                    ValidationCodes.invalidEmail -> {
                        viewModel.logLoginError(message, "local", "email is not valid")
                        context.getString(R.string.error_email_invalid)
                    }
                    ValidationCodes.invalidPassword -> {
                        viewModel.logLoginError(message, "local", "password is not valid")
                        context.getString(R.string.error_password_invalid)
                    }
                    ValidationCodes.weakPassword -> {
                        viewModel.logLoginError(message, "local", "password is not valid")
                        context.getString(R.string.error_password_requirements)
                    }
                    else -> ""
                }
            error.message = text
        }
    }
    return errors
}

/**
 * Flags the email or password field by each error's name and ignores other names; the fields get
 * no text of their own. One snackbar shows the first error's message, which can still be empty if
 * mapErrorMessages had no text for its status. The list must not be empty.
 */
private fun showFieldErrors(
    errors: List<ApiError>,
    viewModel: SignInViewModel,
) {
    for (error in errors) {
        when (error.name) {
            ValidationCodes.emailField -> viewModel.setEmailError(TextFieldErrorState(true))
            ValidationCodes.passwordField -> viewModel.setPasswordError(TextFieldErrorState(true))
        }
    }
    viewModel.showSnackbar(SnackbarState(true, errors[0].message))
}

/**
 * Stateless layout for the sign-in form. Every value and callback has a default, so it can be
 * drawn with no view model, and every user action is reported through a callback. The only state
 * it owns is the Google services check.
 */
@Composable
fun SignInInternal(
    theme: AppTheme = DefaultTheme(),
    email: String = "",
    password: String = "",
    rememberMe: Boolean = false,
    hideSignUpHint: Boolean = false,
    emailError: TextFieldErrorState = TextFieldErrorState.Default,
    passwordError: TextFieldErrorState = TextFieldErrorState.Default,
    bringIntoViewRequester: BringIntoViewRequester = BringIntoViewRequester(),
    snackbarState: SnackbarState = SnackbarState.EMPTY,
    isLoading: Boolean = false,
    scrollState: ScrollState = rememberScrollState(),
    navigationType: NavigationType = NavigationType.SIGN_IN,
    onBackClick: () -> Unit = {},
    onSignUpClick: () -> Unit = {},
    onSignInClick: () -> Unit = {},
    onEmailFocusChange: (FocusState) -> Unit = {},
    onPasswordFocusChange: (FocusState) -> Unit = {},
    onEmailChange: (String) -> Unit = {},
    onPasswordChange: (String) -> Unit = {},
    onRememberMeChange: (Boolean) -> Unit = {},
    onPasswordVisibilityClick: () -> Unit = {},
    onForgotPasswordClick: () -> Unit = {},
    onGoogleAuthClick: () -> Unit = {},
) {
    // Checked once while this stays in composition, so the chosen button layout does not change if
    // services become available later.
    val googleAuthAvailable = remember { mutableStateOf(isGoogleServicesAvailable()) }
    val focusManager = LocalFocusManager.current
    // Only Done clears focus; the text field reports no other IME action.
    val onImeAction: (KeyboardActionScope) -> Unit = remember { { focusManager.clearFocus() } }
    // The outer Box lets FullScreenLoader be drawn after the Scaffold, on top of it.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(colorResource(theme.backgroundColor)),
    ) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .background(colorResource(theme.backgroundColor))
                            .statusBarsPadding(),
                ) {
                    // contentDescription is null, so the back button has no spoken label.
                    IconButton(onClick = onBackClick) {
                        Icon(
                            imageVector = ImageVector.vectorResource(theme.backIcon),
                            contentDescription = null,
                            tint = Color.Unspecified,
                        )
                    }
                }
            },
        ) { padding ->
            Column(
                modifier =
                    Modifier
                        .fillMaxSize(1f)
                        .background(colorResource(theme.backgroundColor))
                        .padding(padding)
                        .padding(horizontal = Dimens.paddingMedium)
                        .imePadding()
                        .navigationBarsPadding()
                        .verticalScroll(scrollState),
            ) {
                TitleText(
                    text = stringResource(R.string.sign_in),
                    color = colorResource(theme.primaryTextColor),
                    modifier = Modifier.padding(top = dimensionResource(R.dimen.field_spacing)),
                )
                // The sign-up hint shows only when the navigation type is neither INTRO nor
                // SUBSCRIPTIONS and the view model has not hidden it; all three conditions must
                // allow it.
                if (navigationType != NavigationType.INTRO &&
                    navigationType != NavigationType.SUBSCRIPTIONS &&
                    !hideSignUpHint
                ) {
                    SignUpHintText(
                        stringResource(R.string.sign_up_prompt),
                        theme.primaryTextColor,
                        theme.accentColor,
                        stringResource(R.string.sign_up),
                        Modifier.padding(top = Dimens.paddingSmall),
                        onSignUpClick,
                    )
                }
                Column(
                    modifier = Modifier.padding(vertical = dimensionResource(R.dimen.form_vertical_padding)),
                ) {
                    // Focus changes feed onEmailFocusChange, which may start the saved-credential
                    // lookup.
                    AuthTextField(
                        hint = stringResource(R.string.email),
                        inputText = email,
                        inputTextFieldErrorState = emailError,
                        isPassword = false,
                        imeAction = ImeAction.Next,
                        modifier = Modifier.onFocusChanged(onEmailFocusChange),
                        theme = theme,
                        onValueChange = onEmailChange,
                    )
                    // Passed by position, so argument order must follow AuthTextField's
                    // parameters. Unlike the email field, this call adds onImeAction and the
                    // visibility toggle.
                    AuthTextField(
                        stringResource(R.string.password),
                        password,
                        passwordError,
                        true,
                        ImeAction.Done,
                        onImeAction,
                        Modifier
                            .padding(top = dimensionResource(R.dimen.field_spacing))
                            .onFocusChanged(onPasswordFocusChange),
                        theme,
                        onPasswordVisibilityClick,
                        onPasswordChange,
                    )
                    Row(
                        modifier = Modifier.padding(top = Dimens.paddingMedium),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Drops the minimum touch target so the checkbox lines up with its label
                        CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
                            // With DefaultTheme the box is white and the checkmark takes the
                            // background color; other themes draw the box in checkboxColor with a
                            // white checkmark.
                            val colors =
                                if (theme is DefaultTheme) {
                                    CheckboxDefaults.colors(
                                        checkedColor = Color.White,
                                        uncheckedColor = Color.White,
                                        checkmarkColor = colorResource(theme.backgroundColor),
                                        disabledCheckedColor = Color.White,
                                        disabledUncheckedColor = Color.White,
                                    )
                                } else {
                                    CheckboxDefaults.colors(
                                        checkedColor = colorResource(theme.checkboxColor),
                                        uncheckedColor = colorResource(theme.checkboxColor),
                                        checkmarkColor = Color.White,
                                        disabledCheckedColor = colorResource(theme.checkboxColor),
                                        disabledUncheckedColor = colorResource(theme.checkboxColor),
                                    )
                                }
                            Checkbox(
                                checked = rememberMe,
                                onCheckedChange = onRememberMeChange,
                                modifier = Modifier,
                                colors = colors,
                            )
                        }
                        BodyText(
                            text = stringResource(R.string.remember_me),
                            color = colorResource(theme.primaryTextColor),
                            modifier = Modifier.padding(start = Dimens.paddingExtraSmall),
                        )
                    }
                    // A full-width Box with CenterEnd alignment pushes the link to the right edge.
                    // Because the link keeps its text width, only the text itself is clickable.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterEnd,
                    ) {
                        LinkText(
                            text = stringResource(R.string.forgot_password),
                            color = colorResource(theme.accentColor),
                            textAlign = TextAlign.End,
                            modifier =
                                Modifier
                                    .wrapContentSize()
                                    .clickable { onForgotPasswordClick() },
                        )
                    }
                }
                Spacer(modifier = Modifier.weight(1f))
                // Shown while snackbarState.show is true; the timed effect in LoginScreen switches
                // it off after two seconds.
                AnimatedVisibility(visible = snackbarState.show) {
                    ErrorSnackbar(
                        text = snackbarState.message,
                        theme = theme,
                        modifier = Modifier.padding(bottom = Dimens.paddingSmall),
                    )
                }
                // Both branches attach bringIntoViewRequester to their lowest button, so the same
                // requester points at the bottom of the form in either layout.
                if (googleAuthAvailable.value) {
                    AuthBottomBlock(
                        theme,
                        R.string.sign_in,
                        onSignInClick,
                        bringIntoViewRequester,
                        onGoogleAuthClick,
                    )
                } else {
                    PrimaryButton(
                        buttonText = stringResource(R.string.sign_in),
                        backgroundColor = colorResource(theme.buttonColor),
                        textColor = colorResource(theme.buttonTextColor),
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .bringIntoViewRequester(bringIntoViewRequester)
                                .padding(bottom = Dimens.paddingLarge),
                        clickAction = onSignInClick,
                    )
                }
            }
        }
        // Drawn last inside the Box, so it covers the whole form while isLoading is true.
        if (isLoading) {
            FullScreenLoader()
        }
    }
}

/**
 * Stacks the sign-in button, an "or" divider row and the Google button; it is used only when
 * Google services are available. buttonTextRes is a string resource id.
 */
@Composable
fun AuthBottomBlock(
    theme: AppTheme,
    buttonTextRes: Int,
    signInButtonAction: () -> Unit,
    bringIntoViewRequester: BringIntoViewRequester,
    googleAuth: () -> Unit,
) {
    // Gets the same fixed height, Dimens.buttonHeight, as the Google button below, so the two
    // buttons match.
    PrimaryButton(
        buttonText = stringResource(buttonTextRes),
        backgroundColor = colorResource(theme.buttonColor),
        textColor = colorResource(theme.buttonTextColor),
        modifier =
            Modifier
                .fillMaxWidth()
                .height(Dimens.buttonHeight),
        clickAction = signInButtonAction,
    )
    Spacer(modifier = Modifier.height(Dimens.paddingMedium))
    // Two fixed-width divider lines flank the "or" label, centered in the row.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(horizontal = Dimens.dividerRowPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spacer(
            modifier =
                Modifier
                    .height(Dimens.dividerThickness)
                    .width(Dimens.dividerWidth)
                    .background(colorResource(theme.dividerColor)),
        )
        BodyText(
            text = stringResource(R.string.or),
            color = colorResource(theme.secondaryTextColor),
            modifier = Modifier.padding(horizontal = Dimens.paddingLarge),
        )
        Spacer(
            modifier =
                Modifier
                    .height(Dimens.dividerThickness)
                    .width(Dimens.dividerWidth)
                    .background(colorResource(theme.dividerColor)),
        )
    }
    Spacer(modifier = Modifier.height(Dimens.paddingMedium))
    // A border is drawn for every theme except DefaultTheme. The requester sits on this button
    // because it is the last element of the form.
    GoogleAuthButton(
        theme !is DefaultTheme,
        Modifier
            .bringIntoViewRequester(bringIntoViewRequester)
            .padding(bottom = Dimens.googleButtonBottomPadding)
            .height(Dimens.buttonHeight),
        googleAuth,
    )
}

/**
 * White button with the Google icon and label centered in one row. withBorder adds a thin black
 * outline, and the white disabled container keeps the same look when the button is disabled.
 */
@Composable
fun GoogleAuthButton(
    withBorder: Boolean,
    modifier: Modifier = Modifier,
    click: () -> Unit,
) {
    Button(
        onClick = click,
        modifier = modifier,
        shape = ButtonShape,
        colors =
            ButtonDefaults.buttonColors(
                containerColor = Color.White,
                disabledContainerColor = Color.White,
            ),
        border = if (withBorder) BorderStroke(Dimens.borderWidth, Color.Black) else null,
        contentPadding =
            PaddingValues(
                start = Dimens.paddingMedium,
                top = Dimens.buttonVerticalPadding,
                end = Dimens.paddingMedium,
                bottom = Dimens.buttonVerticalPadding,
            ),
    ) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // An empty contentDescription gives the icon no label of its own beside the button
            // text.
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_google),
                contentDescription = "",
                tint = Color.Unspecified,
            )
            Spacer(modifier = Modifier.width(Dimens.paddingSmall))
            ButtonText(
                text = stringResource(R.string.continue_with_google),
                color = Color.Black,
                textAlign = TextAlign.Center,
                modifier = Modifier.wrapContentSize(),
            )
        }
    }
}
