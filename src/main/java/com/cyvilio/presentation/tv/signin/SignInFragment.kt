/*
 * A TV sign-in screen that passes email, password and remember-me edits to SignInViewModel and
 * renders the view model's flows: a loading dialog, remembered credentials, a QR bitmap with its
 * subtitle text, and the sign-in result. Setup runs in two steps: onBeforeViews wires the
 * listeners, then launchOnViewLifecycle requests a QR code and collects each of seven flows in its
 * own coroutine while the view is at least STARTED. A sign-in result either opens the main screen,
 * opens the code screen with a token, or becomes a single toast.
 */
package com.cyvilio.presentation.tv.signin

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.error.ApiError
import app.res.ResourceIds
import by.kirich1409.viewbindingdelegate.viewBinding
import com.ralvidor.connect.R
import app.ui.base.BaseFragment
import app.ui.viewext.onAfterTextChangedCompat
import auth.validation.AuthInputValidator
import com.cyvilio.databinding.FragmentSignInBinding
import client.ErrorCodes
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class SignInFragment : BaseFragment(R.layout.fragment_sign_in) {

    private val viewModel: SignInViewModel by viewModel()
    /**
     * The binding is built from requireView, so it can only be read while the fragment's view
     * exists.
     */
    private val viewBinding: FragmentSignInBinding by viewBinding { fragment: Fragment -> FragmentSignInBinding.bind(fragment.requireView()) }

    override fun onBeforeViews() {
        super.onBeforeViews()
        // Clicking the title pops the back stack through getRememberMe; it does not read or change
        // the remember-me state.
        viewBinding.title.setOnClickListener {
            getRememberMe()
        }
        viewBinding.button.setOnClickListener {
            viewModel.submitLogin()
        }
        viewBinding.emailInput.onAfterTextChangedCompat {
            viewModel.setEmail(it)
        }
        viewBinding.passwordInput.onAfterTextChangedCompat {
            viewModel.setPassword(it)
        }
        // Logs the forgot-password click, then opens forgotPasswordFragment through
        // navigateToSignUp.
        viewBinding.label1.setOnClickListener {
            viewModel.logForgotPasswordClicked()
            navigateToSignUp()
        }
        viewBinding.checkbox.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setRememberMe(isChecked)
        }
        // Requests a new device auth token, which drives the QR code shown in avatar.
        viewBinding.label2.setOnClickListener {
            viewModel.refreshDeviceAuthToken()
            viewModel.logQrRefreshClicked()
        }
        viewBinding.title.requestFocus()
    }

    override fun launchOnViewLifecycle() {
        // Called once per invocation, outside repeatOnLifecycle, so the QR request is not repeated
        // each time the view restarts.
        viewModel.refreshQrCode()
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels every collector below when the view drops under STARTED
            // and relaunches them on return, so each collector runs again on the latest values.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.progressState.collect { showLoading ->
                        if (showLoading) {
                            showLoadingDialog()
                        } else {
                            dismissLoadingDialog()
                        }
                    }
                }
                launch {
                    // Setting isChecked here fires the checkbox listener, which only matters when
                    // the state differs from the box; it then calls setRememberMe with this same
                    // value.
                    viewModel.rememberMeState.collect { rememberMe ->
                        viewBinding.checkbox.isChecked = rememberMe
                        // Restore saved credentials only while both fields are still empty
                        if (viewBinding.emailInput.text.isNullOrEmpty() &&
                            viewBinding.passwordInput.text.isNullOrEmpty() && rememberMe
                        ) {
                            viewBinding.emailInput.setText(viewModel.emailState.value)
                            viewBinding.passwordInput.setText(viewModel.passwordState.value)
                        }
                    }
                }
                launch {
                    viewModel.qrCodeState.collect { qrBitmap ->
                        viewBinding.avatar.setImageBitmap(qrBitmap)
                    }
                }
                launch {
                    viewModel.signInStatusFlow.collect { status ->
                        handleAuthState(status)
                    }
                }
                launch {
                    viewModel.formattedTextFlow.collect { text ->
                        viewBinding.subtitle.setText(text)
                    }
                }
                launch {
                    // Any emission leads to the main screen; the emitted value is not used.
                    viewModel.errorFlow.collect {
                        navigateToMain()
                    }
                }
                launch {
                    viewModel.statusFlow.collect { isLoading ->
                        updateLoadingState(isLoading)
                    }
                }
            }
        }
        // setText fires the onAfterTextChangedCompat listeners, so the view model's current email
        // and password are written back into it.
        viewBinding.emailInput.setText(viewModel.emailState.value)
        viewBinding.passwordInput.setText(viewModel.passwordState.value)
    }

    /**
     * Order matters: the two-factor check runs before other error handling, and its return skips
     * it. A failed status with null errors does nothing.
     */
    private fun handleAuthState(status: SignInViewModel.SignInStatus) {
        if (status.success) {
            cancelToast()
            navigateToMain()
        } else {
            status.errors?.let { errors ->
                // The account asks for a second factor: the code screen takes the sign-in's token.
                errors.firstOrNull { it.name == AuthInputValidator.twoFactorType }?.let {
                    navController?.navigate(R.id.otpAuthFragment, bundleOf("token" to it.message))
                    return
                }
                // Errors reach showErrors only when handleErrors reports them as unhandled.
                if (!handleErrors(errors)) {
                    showErrors(errors)
                }
            }
        }
    }

    /**
     * Returns true only when both the empty-email and empty-password errors are present; for
     * example, a list holding only errorEmailEmpty returns false and falls through to the first
     * error's own message.
     */
    private fun handleCredentialConflict(errors: List<ApiError>): Boolean {
        val hasEmailEmpty = errors.any {
            it.status == AuthInputValidator.errorEmailEmpty
        }
        val hasPasswordEmpty = errors.any {
            it.status == AuthInputValidator.errorPasswordEmpty
        }

        if (hasEmailEmpty && hasPasswordEmpty) {
            showToast(getString(ResourceIds.sign_in_fields_empty))
            return true
        }
        return false
    }

    private fun handleBlockedError(errors: List<ApiError>): Boolean {
        if (errors.any { it.status == ErrorCodes.blocked }) {
            showToast(getString(ResourceIds.account_blocked))
            return true
        }
        return false
    }

    private fun showErrors(errors: List<ApiError>) {
        if (errors.isEmpty()) return

        // The blocked check runs first and short-circuits, so a blocked account wins over the
        // empty-fields case and at most one toast is shown.
        if (handleBlockedError(errors) || handleCredentialConflict(errors)) return

        // Only the first error is shown; later errors in the list are dropped.
        showError(resolveErrorMessage(errors[0]))
    }

    /**
     * apply changes the given error in place and returns the same object. A non-empty message is
     * kept; an empty message with an unlisted status stays empty, so the toast shows blank text.
     */
    private fun resolveErrorMessage(error: ApiError): ApiError {
        return error.apply {
            if (message.isEmpty()) {
                message = when (error.status) {
                    AuthInputValidator.errorEmailEmpty -> getString(ResourceIds.sign_in_email_empty)
                    AuthInputValidator.errorPasswordEmpty -> getString(ResourceIds.sign_in_password_empty)
                    AuthInputValidator.errorEmailInvalid -> getString(ResourceIds.sign_in_email_invalid)
                    AuthInputValidator.errorPasswordTooShort -> getString(ResourceIds.sign_in_password_too_short)
                    AuthInputValidator.errorPasswordTooLong -> getString(ResourceIds.sign_in_password_too_long)
                    else -> ""
                }
            }
        }
    }

    private fun showError(error: ApiError) {
        showToast(error.message)
    }

    fun getRememberMe() = navController?.popBackStack()

    fun navigateToSignUp() {
        navigateToId(R.id.forgotPasswordFragment)
    }

    fun navigateToMain() {
        navigateToDeeplinkInGraph("android-app://mainscreen/")
    }

    /**
     * true shows the progress bar and footer text and hides the QR avatar, caption, subtitle, hint
     * and refresh label; false reverses each of these seven views exactly.
     */
    fun updateLoadingState(loading: Boolean) {
        if (loading) {
            viewBinding.progressBar.visibility = View.VISIBLE
            viewBinding.footerText.visibility = View.VISIBLE
            viewBinding.avatar.visibility = View.GONE
            viewBinding.caption.visibility = View.GONE
            viewBinding.subtitle.visibility = View.GONE
            viewBinding.hint.visibility = View.GONE
            viewBinding.label2.visibility = View.GONE
        } else {
            viewBinding.progressBar.visibility = View.GONE
            viewBinding.footerText.visibility = View.GONE
            viewBinding.avatar.visibility = View.VISIBLE
            viewBinding.caption.visibility = View.VISIBLE
            viewBinding.subtitle.visibility = View.VISIBLE
            viewBinding.hint.visibility = View.VISIBLE
            viewBinding.label2.visibility = View.VISIBLE
        }
    }
}
