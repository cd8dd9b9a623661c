/*
 * TV screen where the user enters an email and asks for a password reset. Each text change is
 * pushed into the view model's email, and the submit button starts the reset. While the view is at
 * least STARTED, two collectors run: one turns the progress flag into the loading dialog, and one
 * sends each status to handleStatus. A success status shows a toast and pops the back stack.
 * Errors not consumed by handleErrors become a single toast.
 */
package com.cyvilio.presentation.tv.forgotpassaword

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import by.kirich1409.viewbindingdelegate.viewBinding
import client.ErrorCodes
import com.ralvidor.connect.R
import com.cyvilio.databinding.FragmentForgotPasswordBinding
import app.ui.viewext.onAfterTextChangedCompat
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.error.ApiError
import app.ui.base.BaseFragment
import app.res.ResourceIds
import auth.validation.AuthInputValidator

class ForgotPasswordFragment :
    BaseFragment(R.layout.forgot_password_layout_tv) {

    private val viewModel: ForgotPasswordViewModel by viewModel()
    private val binding by viewBinding(FragmentForgotPasswordBinding::bind)

    override fun onBeforeViews() {
        super.onBeforeViews()
        with(binding) {
            title.setOnClickListener(::onBackClick)
            submitButton.setOnClickListener(::onResetClick)
            emailInput.onAfterTextChangedCompat(::onEmailChanged)
        }
    }

    override fun launchOnViewLifecycle() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors are cancelled when the view drops below STARTED and restarted on
            // return. The status flow replays its latest value, so a restart delivers that status
            // again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.progressState.collect { if (it) showLoadingDialog() else dismissLoadingDialog() } }
                launch { viewModel.observeStatus().collect(::handleStatus) }
            }
        }
    }

    private fun onBackClick(v: View) = goBack()
    private fun onResetClick(v: View) = viewModel.resetPassword()
    private fun onEmailChanged(s: String) = viewModel.setEmail(s)

    private fun handleStatus(status: ForgotPasswordViewModel.ForgotPasswordStatus) {
        when {
            status.success -> showSuccessAndBack()
            // Success wins even if errors are also set. A failed status with null errors does
            // nothing.
            status.errors != null && !handleErrors(status.errors) -> showErrors(status.errors)
        }
    }

    private fun showSuccessAndBack() {
        cancelToast()
        showToast(getString(ResourceIds.resetPasswordSuccess))
        goBack()
    }

    private fun showErrors(errors: List<ApiError>) {
        // Toasts are chosen in priority order: an empty list shows nothing, then any password
        // error, then any empty-email error, else the first error. For example, [email-invalid
        // with blank message] gets its text filled in and shown.
        if (errors.isEmpty() || showFirstPasswordError(errors) || showFirstCodeError(errors)) return
        showError(errors[0].resolveErrorMessage())
    }

    private fun showFirstPasswordError(errors: List<ApiError>): Boolean {
        val firstPassError = errors.firstOrNull { it.status == ErrorCodes.passwordError }
        return if (firstPassError != null) {
            showToast(getString(ResourceIds.passwordError))
            true
        } else false
    }

    private fun showFirstCodeError(errors: List<ApiError>): Boolean {
        // Despite the function name, this matches the empty-email status, not a code status.
        val firstCodeError = errors.firstOrNull { it.status == AuthInputValidator.errorEmailEmpty }
        return if (firstCodeError != null) {
            showToast(getString(ResourceIds.emailEmptyError))
            true
        } else false
    }

    // Fills in a local message for known input errors that came without one
    private fun ApiError.resolveErrorMessage(): ApiError {
        // Mutates the receiver's message in place and returns the same instance. Statuses other
        // than the two email checks keep an empty message.
        val error = this
        if (error.message.isEmpty()) {
            error.message = when (error.status) {
                AuthInputValidator.errorEmailEmpty -> getString(ResourceIds.emailEmptyError)
                AuthInputValidator.errorEmailInvalid -> getString(ResourceIds.emailInvalidError)
                else -> ""
            }
        }
        return error
    }

    private fun showError(error: ApiError) {
        showToast(error.message)
    }

    fun goBack() {
        // When navController is null, nothing happens.
        navController?.popBackStack()
    }
}
