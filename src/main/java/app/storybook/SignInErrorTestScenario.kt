/*
 * Holds one named sign-in error preview case; as a plain class it has no generated equality or
 * copy.
 */
package app.storybook

import app.theme4.SnackbarState
import app.theme4.TextFieldErrorState

class SignInErrorTestScenario(
    val name: String,
    val loading: Boolean,
    val emailError: TextFieldErrorState,
    val passwordError: TextFieldErrorState,
    val snackbarState: SnackbarState,
)
