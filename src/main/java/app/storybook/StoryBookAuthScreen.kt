/*
 * Shows a storybook screen that lists one plate per auth scenario, and each plate opens a
 * full-window dialog previewing a sign-up, sign-in, new sign-up or force log out screen. The
 * scenarios are fixed lists of loading, field-error and snackbar states. Each plate's click stores
 * a composable lambda in one remembered MutableState, and AuthContent invokes whatever lambda is
 * stored. The shared dismiss callback sets the state back to null, which takes the dialog out of
 * composition. Every callback inside the previews has an empty body, so each preview only shows
 * the state its scenario fixes.
 */
package app.storybook

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.constants.ConstantsImpl
import themes.DefaultAppTheme
import app.signup.SignUpInternal as SignUpContent
import app.ui.interactive.textAndIconPlate
import com.constant.NavigationType
import common.screenBackground
import zenvevo.ZenveVoInternal
import locals.LocalAppTheme
import login.SignInInternal
import app.theme4.TextFieldErrorState as FieldErrorState
import app.theme4.SnackbarState
import app.dialog.NewSignUpDialog as NewSignUpContent
import theme.AppTheme

/**
 * Each entry becomes one plate, in list order. The entries carry no field text; signUpSnackbarBody
 * derives it from the error flags. For example, "Email Error with Snackbar" renders "invalid@"
 * with "password123".
 */
private val signUpStates = listOf(
    SignInErrorTestScenario(
        name = "Default State",
        loading = false,
        emailError = FieldErrorState(isError = false),
        passwordError = FieldErrorState(isError = false),
        snackbarState = SnackbarState(show = false)
    ),
    SignInErrorTestScenario(
        name = "Loading State",
        loading = true,
        emailError = FieldErrorState(isError = false),
        passwordError = FieldErrorState(isError = false),
        snackbarState = SnackbarState(show = false)
    ),
    SignInErrorTestScenario(
        name = "Email Error with Snackbar",
        loading = false,
        emailError = FieldErrorState(isError = true, errorMessage = "Invalid email"),
        passwordError = FieldErrorState(isError = false),
        snackbarState = SnackbarState(
            show = true,
            message = "Please enter a valid email address."
        )
    ),
    SignInErrorTestScenario(
        name = "Password Error with Snackbar",
        loading = false,
        emailError = FieldErrorState(isError = false),
        passwordError = FieldErrorState(isError = true, errorMessage = "Password is too short"),
        snackbarState = SnackbarState(
            show = true,
            message = "Password must be at least 8 characters long."
        )
    ),
    SignInErrorTestScenario(
        name = "Both Errors with Snackbar",
        loading = false,
        emailError = FieldErrorState(isError = true, errorMessage = "Invalid email"),
        passwordError = FieldErrorState(
            isError = true,
            errorMessage = "Password is too short"
        ),
        snackbarState = SnackbarState(
            show = true,
            message = "Please correct the errors to continue."
        )
    ),
    SignInErrorTestScenario(
        name = "Success Snackbar",
        loading = false,
        emailError = FieldErrorState(isError = false),
        passwordError = FieldErrorState(isError = false),
        snackbarState = SnackbarState(
            show = true,
            message = "Sign up successful!",
            actionMessage = "Login"
        )
    )
)

/**
 * Arguments are positional, so each value's meaning depends on the SignInTestScenario constructor
 * order; reordering that constructor would silently remap these values. Unlike the sign-up list,
 * the field text is stored per entry and shown as is.
 */
private val signInStates = listOf(
    SignInTestScenario(
        "Default State",
        false,
        "test@example.com",
        "password123",
        FieldErrorState(isError = false),
        FieldErrorState(
            isError = false
        ),
        SnackbarState(show = false),
        false,
        true
    ),
    SignInTestScenario(
        "Loading State",
        true,
        "test@example.com",
        "password123",
        FieldErrorState(isError = false),
        FieldErrorState(
            isError = false
        ),
        SnackbarState(show = false),
        true,
        true
    ),
    SignInTestScenario(
        "Email Error with Snackbar",
        false,
        "invalid@",
        "password123",
        FieldErrorState(isError = true, errorMessage = "Invalid email"),
        FieldErrorState(
            isError = false
        ),
        SnackbarState(
            show = true,
            message = "Please enter a valid email address."
        ),
        false,
        true
    ),
    SignInTestScenario(
        "Password Error with Snackbar",
        false,
        "test@example.com",
        "123",
        FieldErrorState(isError = false),
        FieldErrorState(isError = true, errorMessage = "Password is too short"),
        SnackbarState(
            show = true,
            message = "Password must be at least 8 characters long."
        ),
        false,
        false
    ),
    SignInTestScenario(
        "Both Errors with Snackbar",
        false,
        "invalid@",
        "123",
        FieldErrorState(isError = true, errorMessage = "Invalid email"),
        FieldErrorState(
            isError = true,
            errorMessage = "Password is too short"
        ),
        SnackbarState(
            show = true,
            message = "Please correct the errors to continue."
        ),
        true,
        false
    ),
    SignInTestScenario(
        "Success Snackbar",
        false,
        "test@example.com",
        "password123",
        FieldErrorState(isError = false),
        FieldErrorState(
            isError = false
        ),
        SnackbarState(
            show = true,
            message = "Sign in successful!"
        ),
        true,
        true
    )
)

@Composable
fun AuthContent(theme: AppTheme = LocalAppTheme.current) {
    // Holds at most one preview at a time, and null means no dialog is shown. Because it is a
    // remembered MutableState, a click that writes it triggers recomposition, and the value
    // survives later recompositions.
    val snackbarContent = remember { mutableStateOf<(@Composable () -> Unit)?>(null) }
    // Remembered so that every plate and dialog shares the same lambda instance. Calling it sets
    // the state to null, so the next composition stops invoking the dialog.
    val dismissSnackbar: () -> Unit = remember { { clearSnackbarContent(snackbarContent) } }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .screenBackground(theme.backgroundColor()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Plate labels combine the prefix with the scenario name, for example "SignUp - Loading
        // State".
        signUpStates.forEach { state ->
            AuthPlate(theme, "SignUp - ${state.name}") { showSignUpSnackbar(dismissSnackbar, state, snackbarContent) }
        }
        signInStates.forEach { state ->
            AuthPlate(theme, "SignIn - ${state.name}") { showSignInSnackbar(dismissSnackbar, state, snackbarContent) }
        }

        // These two plates get the theme passed to AuthContent. The sign-up and sign-in bodies
        // instead read LocalAppTheme.current, so a caller passing a different theme changes only
        // these two previews.
        AuthPlate(theme, "New SignUp") { showNewSignUpButton(dismissSnackbar, theme, snackbarContent) }

        AuthPlate(theme, "Force Log Out") { onForceLogOutClick(dismissSnackbar, theme, snackbarContent) }
    }

    // The boxes only host the invocation of the stored lambda. Every stored lambda wraps its
    // content in StoryBookDialog, so the preview appears in its own dialog window rather than
    // inside this layout.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Reading the state's value during composition subscribes to it. Setting a new lambda
            // or clearing it therefore recomposes here, and the dialog opens or closes.
            getSnackbarContent(snackbarContent)?.invoke()
        }
    }
}

private fun getSnackbarContent(snackbarContent: MutableState<(@Composable () -> Unit)?>): (@Composable () -> Unit)? {
    return snackbarContent.value
}

/**
 * Overwrites any stored lambda, so opening a preview replaces the previous one rather than
 * stacking on it.
 */
private fun setSnackbarContent(snackbarContent: MutableState<(@Composable () -> Unit)?>, function: (@Composable () -> Unit)?) {
    snackbarContent.value = function
}

private fun clearSnackbarContent(snackbarContent: MutableState<(@Composable () -> Unit)?>) {
    setSnackbarContent(snackbarContent, null)
}

/**
 * Only stores the lambda; the dialog is composed later, when AuthContent recomposes and invokes
 * it.
 */
private fun showSignUpSnackbar(
    dismissRef: () -> Unit,
    state: SignInErrorTestScenario,
    snackbarContent: MutableState<(@Composable () -> Unit)?>
) {
    setSnackbarContent(snackbarContent) {
        signUpSnackbarContent(dismissRef, state)
    }
}

@Composable
private fun signUpSnackbarContent(
    dismissRef: () -> Unit,
    state: SignInErrorTestScenario
) {
    StoryBookDialog(dismissRef) {
        signUpSnackbarBody(state)
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun signUpSnackbarBody(
    state: SignInErrorTestScenario
) {
    SignUpContent(
        LocalAppTheme.current,
        state.loading,
        if (state.emailError.isError) "invalid@" else "test@example.com",
        state.emailError,
        if (state.passwordError.isError) "123" else "password123",
        state.passwordError,
        state.snackbarState,
        topBarAction = { onBackClick() },
        loginAction = { onLoginClick() },
        policyAction = { onPrivacyClick() },
        termsOfUseAction = { onTermsClick() },
        signUpAction = { onSignUpClick() },
        googleAuth = { onHelpClick() },
        passwordVisibilityChangeAction = { onForgotPasswordClick() },
        emailFocusChangedAction = { onEmailFieldChange(it) },
        passwordFocusChangedAction = { onPasswordFieldChange(it) },
        passwordImeAction = { onAuthAction(it) },
        emailValueChangedAction = { onEmailChange(it) },
        passwordValueChangedAction = { onPasswordChange(it) }
    )
}

/**
 * Like every handler below, this is empty, so taps, typing and focus changes in a preview change
 * nothing.
 */
private fun onBackClick() {}

private fun onHelpClick() {}

private fun onEmailChange(it: String) {}

private fun onPasswordChange(it: String) {}

private fun onForgotPasswordClick() {}

private fun onTermsClick() {}

private fun onPrivacyClick() {}

private fun onLoginClick() {}

private fun onSignUpClick() {}

private fun onEmailFieldChange(it: FocusState) {}

private fun onPasswordFieldChange(it: FocusState) {}

private fun onAuthAction(it: Any) {}

/**
 * Same store-then-compose pattern as showSignUpSnackbar, applied to a sign-in scenario.
 */
private fun showSignInSnackbar(
    dismissRef: () -> Unit,
    state: SignInTestScenario,
    snackbarContent: MutableState<(@Composable () -> Unit)?>
) {
    setSnackbarContent(snackbarContent) {
        signInSnackbarContent(dismissRef, state)
    }
}

@Composable
private fun signInSnackbarContent(
    dismissRef: () -> Unit,
    state: SignInTestScenario
) {
    StoryBookDialog(dismissRef) {
        signInSnackbarBody(state)
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun signInSnackbarBody(
    state: SignInTestScenario
) {
    // The remembered BringIntoViewRequester and scroll state live only while the dialog is in
    // composition. Dismissing the dialog clears the state to null, so reopening a plate starts
    // them fresh.
    SignInInternal(
        LocalAppTheme.current,
        state.email,
        state.password,
        state.rememberMe,
        state.isFreemium,
        state.emailError,
        state.passwordError,
        remember { BringIntoViewRequester() },
        state.snackbarState,
        state.loading,
        rememberScrollState(),
        NavigationType.SIGN_IN,
        onBackClick = { onSkipClick() },
        onSignUpClick = { onAppleSignInClick() },
        onSignInClick = { onSignInClick() },
        onEmailFocusChange = { onSignInEmailChange(it) },
        onPasswordFocusChange = { onSignInPasswordChange(it) },
        onEmailChange = { onSignInEmailInput(it) },
        onPasswordChange = { onSignInPasswordInput(it) },
        onRememberMeChange = { onRememberChange(it) },
        onPasswordVisibilityClick = { onAuthCancelClick() },
        onForgotPasswordClick = { onResendClick() },
        onGoogleAuthClick = { onGoogleSignInClick() }
    )
}

/**
 * Empty handlers again: the preview's controls have no effect on the scenario.
 */
private fun onSignInClick() {}

private fun onResendClick() {}

private fun onAuthCancelClick() {}

private fun onGoogleSignInClick() {}

private fun onAppleSignInClick() {}

private fun onSignInEmailChange(it: FocusState) {}

private fun onSignInPasswordChange(it: FocusState) {}

private fun onSignInEmailInput(it: String) {}

private fun onSignInPasswordInput(it: String) {}

private fun onRememberChange(it: Boolean) {}

private fun onSkipClick() {}

/**
 * Despite its name, this only stores a lambda that later composes the new sign-up dialog.
 */
private fun showNewSignUpButton(
    dismissRef: () -> Unit,
    theme: AppTheme,
    snackbarContent: MutableState<(@Composable () -> Unit)?>
) {
    setSnackbarContent(snackbarContent) {
        newSignUpButtonContent(dismissRef, theme)
    }
}

@Composable
private fun newSignUpButtonContent(dismissRef: () -> Unit, theme: AppTheme) {
    // A ConstantsProvider theme is swapped for the default theme once and kept for this content
    val dialogTheme: AppTheme = remember {
        // The check is against ConstantsImpl. Any other theme passes through unchanged, and since
        // remember has no keys, a later theme change does not reach an already open dialog.
        if (theme is ConstantsImpl) {
            DefaultAppTheme()
        } else {
            theme
        }
    }
    StoryBookDialog(dismissRef) {
        newSignUpButtonBody(dialogTheme)
    }
}

@Composable
private fun newSignUpButtonBody(theme: AppTheme) {
    // The two callbacks are passed positionally, and both handlers are empty.
    NewSignUpContent(
        theme,
        { onCloseClick() },
        { onCancelClick() }
    )
}

private fun onCloseClick() {}

private fun onCancelClick() {}

/**
 * Follows the same pattern as the other plate actions: clicking only sets the shared state, and
 * the dialog appears on the next composition.
 */
private fun onForceLogOutClick(
    dismissRef: () -> Unit,
    theme: AppTheme,
    snackbarContent: MutableState<(@Composable () -> Unit)?>
) {
    setSnackbarContent(snackbarContent) {
        forceLogOutContent(dismissRef, theme)
    }
}

@Composable
private fun forceLogOutContent(dismissRef: () -> Unit, theme: AppTheme) {
    StoryBookDialog(dismissRef) {
        forceLogOutBody(theme)
    }
}

@Composable
private fun forceLogOutBody(theme: AppTheme) {
    // Receives the theme given to AuthContent, not LocalAppTheme.current.
    ZenveVoInternal(
        theme,
        { onForceLogOutConfirmClick() },
        { onForceLogOutCancelClick() }
    )
}

/**
 * Both confirm and cancel do nothing, so only back or the shared dismiss callback closes this
 * preview.
 */
private fun onForceLogOutConfirmClick() {}

private fun onForceLogOutCancelClick() {}

/** One entry of the list: the plate that opens its preview. */
@Composable
private fun AuthPlate(theme: AppTheme, text: String, onClick: () -> Unit) = textAndIconPlate(
    text = text,
    textColor = theme.plateTextColor(),
    backgroundColor = theme.plateBackgroundColorRes(),
    showRoundedCorners = false,
    leadingColor = colorResource(theme.plateLeadingTint()),
    trailingColor = Color.Transparent,
    action = onClick,
)

/** A preview over the whole window; back or [onDismiss] closes it. */
@Composable
private fun StoryBookDialog(onDismiss: () -> Unit, content: @Composable () -> Unit) = Dialog(
    onDismissRequest = onDismiss,
    properties = DialogProperties(usePlatformDefaultWidth = false),
    content = content,
)
