/*
 * Turns API errors into view-model reactions and analytics labels, and holds no state between
 * calls. handleErrors walks the list in order and reports each error through trackEvent under the
 * "server" category. Depending on the status, it then sets a text-field error state, shows a
 * snackbar, or only tracks. It returns false as soon as it meets status 0 or an unlisted status,
 * and true otherwise. mapErrorToMessage reduces a single error to a source/label pair.
 */
package app.errors

import android.content.Context
import app.auth2.AuthBaseViewModel
import app.error.ApiError
import client.ErrorCodes
import app.res.ResourceIds
import app.theme4.SnackbarState
import app.theme4.TextFieldErrorState
import auth.validation.AuthInputValidator

object ErrorMapper {
    fun handleErrors(
        ctx: Context,
        errors: List<ApiError>,
        viewModel: AuthBaseViewModel,
        eventName: String
    ): Boolean {
        // An empty list skips the loop entirely and yields true.
        errors.forEach { error ->
            when (error.status) {
                -1 -> {
                    viewModel.trackEvent(eventName, "server", "Unknown error")
                    // Statuses -1 and 418 both surface the server's own message on the text field
                    // and differ only in the tracked label.
                    viewModel.onAuthStateChanged(
                        state = TextFieldErrorState(
                            isError = true,
                            errorMessage = error.message
                        )
                    )
                }

                418 -> {
                    viewModel.trackEvent(eventName, "server", "418")
                    viewModel.onAuthStateChanged(
                        state = TextFieldErrorState(
                            isError = true,
                            errorMessage = error.message
                        )
                    )
                }

                0 -> {
                    viewModel.trackEvent(eventName, "server", error.message)
                    // This is a non-local return from the inline forEach, so it ends handleErrors
                    // itself and leaves every later error unprocessed.
                    return false
                }

                // Statuses 1023 and 401 are only tracked, with no visible reaction.
                1023 -> viewModel.trackEvent(eventName, "server", error.code.toString())
                1024 -> {
                    viewModel.trackEvent(eventName, "server", "Network error")
                    viewModel.showSnackbar(
                        snackbar = SnackbarState(
                            show = true,
                            message = ctx.getString(ResourceIds.error_hint)
                        )
                    )
                }

                20001 -> {
                    viewModel.trackEvent(eventName, "server", "unavailable servers")
                    viewModel.showSnackbar(
                        snackbar = SnackbarState(
                            show = true,
                            message = ctx.getString(ResourceIds.error_502)
                        )
                    )
                }

                401 -> viewModel.trackEvent(eventName, "server", "AUTH_FAIL")
                else -> return false
            }
        }
        return true
    }

    // Local validation errors take precedence over network error codes.
    fun mapErrorToMessage(errorCode: ApiError): Pair<String, String> {
        // Both password-length errors map to the same "password is not valid" label.
        val localErrors = mapOf<Int, Pair<String, String>>(
            AuthInputValidator.errorEmailEmpty to ("local" to "empty email"),
            AuthInputValidator.errorPasswordEmpty to ("local" to "empty password"),
            AuthInputValidator.errorEmailInvalid to ("local" to "email is not valid"),
            AuthInputValidator.errorPasswordTooShort to ("local" to "password is not valid"),
            AuthInputValidator.errorPasswordTooLong to ("local" to "password is not valid")
        )

        // The status is checked first. A status matching errorEmailEmpty gives ("local", "empty
        // email") whatever the code is, and the code is matched only when the status is not a
        // validator constant.
        return localErrors[errorCode.status] ?: (
                when (errorCode.code) {
                    ErrorCodes.codeUnknown() -> "local" to "Unknown error"
                    ErrorCodes.codeTimeout() -> "server" to "timeout"
                    ErrorCodes.codeNoConnection() -> "server" to "Unknown host"
                    ErrorCodes.codeNoNetwork() -> "local" to "Network error"
                    ErrorCodes.unavailableServers() -> "server" to "unavailable servers"
                    else -> "server" to errorCode.message
                }
                )
    }
}
