/*
 * Drives the TV forgot-password screen: email edits and the reset button are forwarded to
 * ForgotPasswordViewModel. The view model's loading flag toggles showLoading and hideLoading, and
 * its state decides the outcome. On success the keyboard is hidden, a confirmation message is
 * shown and the user is sent to sign-in. On failure the error list first goes to
 * handleCommonErrors. If that does not consume it, a fixed priority applies: no internet, then
 * empty email, then the first error's message.
 */
package com.alrelin.veepnnew.tv.presentation.authorization.forgotpassaword

import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import com.alrelin.veepnnew.R.id as ViewIds
import com.alrelin.veepnnew.domain.global.ErrorCodes
import com.alrelin.veepnnew.domain.global.models.FieldError
import com.alrelin.veepnnew.domain.validation.ValidationErrorCodes
import com.alrelin.veepnnew.tv.presentation.authorization.signin.SignInActivity
import com.alrelin.veepnnew.tv.presentation.base.BaseFragment
import com.alrelin.veepnnew.tv.presentation.base.afterTextChanged
import com.ralvidor.connect.R
import android.content.Intent

class ForgotPasswordFragment : BaseFragment() {
    private lateinit var viewModelForgotPassword: ForgotPasswordViewModel

    override fun getLayoutResId(): Int = R.layout.fragment_forgot_password

    override fun initViewModels() {
        super.initViewModels()
        viewModelForgotPassword = viewModelProvider().get(this, ForgotPasswordViewModel::class.java)
    }

    override fun setupClickListeners() {
        super.setupClickListeners()

        requireView().findViewById<TextView>(ViewIds.back_text_view).setOnClickListener {
            navigateToSignIn()
        }
        // The button passes no email; the text reaches the view model only through the
        // onEmailChanged listener below.
        requireView().findViewById<Button>(ViewIds.forgot_password_button).setOnClickListener {
            viewModelForgotPassword.resetPassword()
        }
        requireView().findViewById<TextInputEditText>(ViewIds.emailInput).afterTextChanged { email ->
            viewModelForgotPassword.onEmailChanged(email)
        }
    }

    /**
     * Shared by the back link and the success path; both leave this screen for SignInActivity.
     */
    fun navigateToSignIn() {
        startActivity(Intent(w(), SignInActivity::class.java))
        y().finish()
    }

    override fun observeViewModels() {
        viewModelForgotPassword.loading().observe(this, object : Observer<Boolean?> {
            override fun onChanged(isLoading: Boolean?) {
                // A null loading value changes nothing.
                isLoading?.let { loading ->
                    if (loading) {
                        showLoading()
                    } else {
                        hideLoading()
                    }
                }
            }
        })

        viewModelForgotPassword.state().observe(this, object : Observer<ForgotPasswordViewModel.ForgotPasswordState?> {
            override fun onChanged(state: ForgotPasswordViewModel.ForgotPasswordState?) {
                state?.let { handleState(it) }
            }
        })
    }

    private fun handleState(state: ForgotPasswordViewModel.ForgotPasswordState) {
        when {
            state.success() -> {
                hideKeyboard()
                showSuccessMessage()
            }

            else -> {
                val errors = state.errors()
                // Null errors are ignored, and errors that handleCommonErrors reports as handled
                // skip the screen-specific handling.
                if (errors != null && !handleCommonErrors(errors)) {
                    handleErrors(errors)
                }
            }
        }
    }

    private fun showSuccessMessage() {
        val message = getString(R.string.forgot_password_message_success)
        showMessage(message)
        navigateToSignIn()
    }

    /**
     * At most one message is shown per failure. For example, [invalidEmail, emptyEmail] shows the
     * empty-email text, because that check runs before the first error is read. [invalidEmail]
     * with a blank message shows the not-valid text.
     */
    private fun handleErrors(errors: List<FieldError>) {
        if (errors.isEmpty()) return

        val hasNoInternetError = hasNoInternetError(errors)
        if (hasNoInternetError) return

        val hasEmptyEmailError = hasEmptyEmailError(errors)
        if (hasEmptyEmailError) return

        // Only the first error is shown; any others are dropped.
        showEmailError(validateEmail(errors[0]))
    }

    private fun showEmailError(emailError: FieldError) {
        showMessage(emailError.message())
    }

    // Fills in a message for an error that arrived without one
    private fun validateEmail(emailError: FieldError): FieldError {
        if (emailError.message().isEmpty()) {
            val errorMessage = when (emailError.code()) {
                ValidationErrorCodes.emptyEmail() -> {
                    getString(R.string.error_email_is_empty_forgot_password)
                }

                ValidationErrorCodes.invalidEmail() -> {
                    getString(R.string.error_email_not_valid)
                }

                else -> ""
            }

            emailError.setMessage(errorMessage)
        }

        return emailError
    }

    /**
     * Besides answering, a match also shows the empty-email message; the caller stops when this
     * returns true.
     */
    private fun hasEmptyEmailError(errors: List<FieldError>): Boolean {
        val hasEmailError = errors.firstOrNull {
            it.code() == ValidationErrorCodes.emptyEmail()
        }

        return if (hasEmailError != null) {
            val errorMessage = getString(R.string.error_email_is_empty_forgot_password)
            showMessage(errorMessage)
            true
        } else {
            false
        }
    }

    /**
     * Besides answering, a match also shows the no-connection message. It is checked before the
     * empty-email case, so it wins when both codes are present.
     */
    private fun hasNoInternetError(errors: List<FieldError>): Boolean {
        val hasNoInternetError = errors.firstOrNull {
            it.code() == ErrorCodes.noInternetConnection()
        }

        return if (hasNoInternetError != null) {
            val errorMessage = getString(R.string.no_internet_connection)
            showMessage(errorMessage)
            true
        } else {
            false
        }
    }
}
