package errors

import android.content.Context
import app.auth2.AuthBaseViewModel
import app.error.ApiError
import app.theme4.SnackbarState
import auth.validation.ValidationCodes

/**
 * A server error about the whole request (no e-mail or password field named) is shown as it
 * came, in the snackbar, and reported under [eventName]. Returns false when there is none, so the
 * screen handles the errors field by field.
 */
fun handleKnownErrors(context: Context, errors: List<ApiError>, viewModel: AuthBaseViewModel, eventName: String): Boolean {
    val error = errors.firstOrNull {
        it.message.isNotEmpty() && it.name != ValidationCodes.emailField && it.name != ValidationCodes.passwordField
    } ?: return false
    viewModel.trackEvent(eventName, "server", error.message)
    viewModel.showSnackbar(SnackbarState(true, error.message))
    return true
}
