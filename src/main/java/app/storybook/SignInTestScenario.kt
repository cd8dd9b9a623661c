/*
 * Holds one named sign-in preview case: entered field values, per-field error states, snackbar and
 * flags, as comparable, copyable data.
 */
package app.storybook

import app.theme4.SnackbarState
import app.theme4.TextFieldErrorState

data class SignInTestScenario(
    val name: String,
    val loading: Boolean,
    val email: String,
    val password: String,
    val emailError: TextFieldErrorState,
    val passwordError: TextFieldErrorState,
    val snackbarState: SnackbarState,
    val rememberMe: Boolean,
    val isFreemium: Boolean,
)
