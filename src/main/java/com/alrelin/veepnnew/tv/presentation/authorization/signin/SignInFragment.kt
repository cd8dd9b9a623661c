/*
 * Drives the sign-in form. Clicks and typing are forwarded to SignInViewModel, and its loading,
 * status and remember-me values are observed to update the screen. A successful status opens the
 * main TV screen in a fresh task. A failed status becomes a single message, checked in this order:
 * no connection, then both credentials empty, then the first error. Back, forgot-password and
 * successful sign-in each finish the hosting activity.
 */
package com.alrelin.veepnnew.tv.presentation.authorization.signin

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.alrelin.veepnnew.AppIds
import com.alrelin.veepnnew.domain.auth.validation.ValidationErrorCodes
import com.alrelin.veepnnew.domain.global.ErrorCodes
import com.alrelin.veepnnew.domain.global.models.FieldError
import com.alrelin.veepnnew.tv.presentation.authorization.forgotpassaword.ForgotPasswordActivity
import com.alrelin.veepnnew.tv.presentation.authorization.intro.IntroActivity
import com.alrelin.veepnnew.tv.presentation.base.BaseFragment
import com.alrelin.veepnnew.tv.presentation.base.setOnTextChanged
import com.alrelin.veepnnew.tv.presentation.main.MainActivityTv
import com.ralvidor.connect.R

class SignInFragment : BaseFragment() {

    /**
     * Declared lateinit, so reading it before initViewModel assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModelSignIn: SignInViewModel

    override fun initViewModel() {
        super.initViewModel()
        viewModelSignIn = viewModelProvider.get(this, SignInViewModel::class.java)
    }

    override fun setupListeners() {
        super.setupListeners()

        val view = requireView()

        view.findViewById<TextView>(AppIds.ViewIds.backButton).setOnClickListener { navigateToIntro() }
        // signIn takes no arguments, so it works from the credentials the view model already
        // holds, which the text-change listeners below keep up to date.
        view.findViewById<Button>(AppIds.ViewIds.signInButton).setOnClickListener { viewModelSignIn.signIn() }

        view.findViewById<TextInputEditText>(AppIds.ViewIds.emailInput).setOnTextChanged {
            viewModelSignIn.onEmailChanged(it)
        }

        view.findViewById<TextInputEditText>(AppIds.ViewIds.passwordInput).setOnTextChanged {
            viewModelSignIn.onPasswordChanged(it)
        }

        view.findViewById<TextView>(AppIds.ViewIds.forgotPassword).setOnClickListener { navigateToForgotPassword() }

        view.findViewById<CheckBox>(AppIds.ViewIds.rememberMe).setOnCheckedChangeListener { _, isChecked ->
            viewModelSignIn.setRememberMe(isChecked)
        }
    }

    fun navigateToIntro() {
        startActivity(Intent(requireContext(), IntroActivity::class.java))
        requireActivity().finish()
    }

    fun navigateToForgotPassword() {
        startActivity(Intent(requireContext(), ForgotPasswordActivity::class.java))
        requireActivity().finish()
    }

    override fun observeViewModel() {

        viewModelSignIn.loading.observe(this) { loading -> if (loading) showLoading() else hideLoading() }
        viewModelSignIn.signInStatus.observe(this) { signInStatus -> onSignInStatus(signInStatus) }
        // Setting the checkbox fires the checked-change listener from setupListeners when the
        // state really changes, which passes the same value back through setRememberMe.
        viewModelSignIn.rememberMe.observe(this) {
            val checkbox = requireView().findViewById<CheckBox>(AppIds.ViewIds.rememberMe)
            checkbox.isChecked = it
        }

        // The fields are filled once from the view model's current values rather than observed, so
        // later typing only flows from the fields to the view model.
        requireView().findViewById<TextInputEditText>(AppIds.ViewIds.emailInput).setText(viewModelSignIn.email.value)
        requireView().findViewById<TextInputEditText>(AppIds.ViewIds.passwordInput).setText(viewModelSignIn.password.value)
    }

    private fun onSignInStatus(status: SignInViewModel.SignInStatus) {
        if(status.isSuccess) {
            onSignedIn()
            // If the fragment is detached, context is null and no navigation happens, even though
            // onSignedIn has already run.
            context?.also {
                startActivity(Intent(it, MainActivityTv::class.java).apply {
                    // NEW_TASK together with CLEAR_TASK empties the existing task, so Back from
                    // the main screen cannot return to sign-in.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
                activity?.finish()
            }
        }
        else {
            val errors = status.errors

            // A null error list is ignored. isSignInHandled gets the first chance to consume the
            // errors, and handleSignInErrors runs only when it returns false.
            if(errors != null && !isSignInHandled(errors)) {
                handleSignInErrors(errors)
            }
        }
    }

    private fun handleSignInErrors(errors: List<FieldError>) {
        if(errors.isEmpty()) return

        // The order sets priority. For example, errors [emptyEmail, noInternet] show only the
        // no-internet message, and [emptyEmail, emptyPassword] show the combined message.
        if(handleNoInternet(errors)) return

        if(handleEmptyCredentials(errors)) return

        // Only the first error is shown, localized first if it arrived with an empty message.
        showError(errors.first().localizeError())
    }

    // Fills in a localized message when the error arrives without one.
    private fun FieldError.localizeError(): FieldError {
        // This changes the error in place. Codes other than these four keep an empty message, so
        // showMessage then receives empty text.
        if(message.isEmpty()) {
            message = when(code) {
                ValidationErrorCodes.emptyEmail() -> getString(R.string.error_email_is_empty)
                ValidationErrorCodes.emptyPassword() -> getString(R.string.error_password_is_empty)
                ValidationErrorCodes.invalidEmail() -> getString(R.string.error_email_not_valid)
                ValidationErrorCodes.invalidPassword() -> getString(R.string.error_password_not_valid)
                else -> {
                    ""
                }
            }
        }
        return this
    }

    private fun handleEmptyCredentials(errors: List<FieldError>): Boolean {
        // The firstOrNull check is only an existence test on the code.
        val hasEmptyEmail = errors.firstOrNull { error ->  error.code ==  ValidationErrorCodes.emptyEmail() } != null
        val hasEmptyPassword = errors.firstOrNull { error ->  error.code ==  ValidationErrorCodes.emptyPassword() } != null

        // If only one field is empty this returns false, so the caller falls through to that
        // field's own error message.
        if(hasEmptyEmail && hasEmptyPassword) {
            showMessage(getString(R.string.error_email_and_password_are_empty))
            return true
        }

        return false
    }


    private fun handleNoInternet(errors: List<FieldError>): Boolean {
        val hasNoInternet = errors.firstOrNull { error ->  error.code ==  ErrorCodes.NetworkErrorCodes.noInternetConnection() } != null

        if(hasNoInternet) {
            showMessage(getString(R.string.no_internet_connection))
            return true
        }

        return false
    }

    private fun showError(error: FieldError) {
        showMessage(error.message)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sign_in
    }
}
