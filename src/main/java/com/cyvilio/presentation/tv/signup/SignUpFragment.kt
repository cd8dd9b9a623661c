/*
 * A TV sign-up screen that passes email and password edits to a view model and reacts to its
 * loading and status flows. Listeners are attached in onBeforeViews. launchOnViewLifecycle first
 * copies the view model's current values into the fields and then collects both flows. On success
 * it navigates to the main screen deeplink. On failure the base fragment handles errors first, and
 * only unhandled ones produce a single toast chosen by priority: blocked account, then both fields
 * empty, then the first error with a local message filled in.
 */
package com.cyvilio.presentation.tv.signup

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import client.ErrorCodes
import app.error.ApiError
import app.res.ResourceIds
import app.ui.base.BaseFragment
import app.ui.viewext.onAfterTextChangedCompat
import auth.validation.AuthInputValidator
import app.signup.SignUpViewModel
import by.kirich1409.viewbindingdelegate.viewBinding
import com.constant.NavigationType
import com.ralvidor.connect.R
import com.cyvilio.databinding.FragmentSingUpBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class SignUpFragment : BaseFragment(R.layout.fragment_sign_up_tv) {
    private val viewModel: SignUpViewModel by viewModel()
    private val viewBinding by viewBinding(FragmentSingUpBinding::bind)

    override fun onBeforeViews() {
        super.onBeforeViews()
        viewBinding.backButton.setOnClickListener(::onBackClick)
        viewBinding.signUpButton.setOnClickListener(::onSignUpClick)
        viewBinding.emailInput.onAfterTextChangedCompat(::onEmailChanged)
        viewBinding.passwordInput.onAfterTextChangedCompat(::onPasswordChanged)
    }

    override fun launchOnViewLifecycle() {
        // Restores the view model's values into the fields, so typed input survives the view being
        // recreated while the view model is kept.
        viewBinding.emailInput.setText(viewModel.email.value)
        viewBinding.passwordInput.setText(viewModel.password.value)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and restarts when it
            // returns, so no toast or navigation runs while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each flow gets its own child coroutine because collect suspends; collecting the
                // two in sequence would never reach the second.
                launch {
                    viewModel.progressState.collect { isLoading ->
                        if (isLoading) {
                            refreshContent()
                        } else {
                            dismissLoadingDialog()
                        }
                    }
                }
                launch {
                    viewModel.signUpStatus.collect(::handleState)
                }
            }
        }
    }

    private fun onBackClick(view: View) {
        navigateBack()
    }

    private fun onSignUpClick(view: View) {
        viewModel.onLaunch(NavigationType.INTRO)
    }

    private fun onEmailChanged(text: String) {
        viewModel.setEmail(text)
    }

    private fun onPasswordChanged(text: String) {
        viewModel.setPassword(text)
    }

    private fun handleState(state: SignUpViewModel.SignUpStatus) {
        if (state.success) {
            navigateToDeeplink("android-app://mainscreen/")
        } else {
            // Errors the base fragment already handled are not shown again here
            state.errors?.let { if (!handleErrors(it)) handleError(it) }
        }
    }

    // Both fields empty get one combined message instead of the first error
    private fun showConflictError(errors: List<ApiError>): Boolean {
        val emailEmpty = errors.any { it.status == AuthInputValidator.errorEmailEmpty }
        val passwordEmpty = errors.any { it.status == AuthInputValidator.errorPasswordEmpty }

        // For example, errors with both empty statuses give one combined toast, while an
        // email-empty error alone returns false and falls through to the first-error message.
        if (emailEmpty && passwordEmpty) {
            showToast(getString(ResourceIds.bothFieldsEmptyError))
            return true
        }
        return false
    }

    private fun showBlockedError(errors: List<ApiError>): Boolean {
        val blocked = errors.any { it.status == ErrorCodes.blocked }

        if (blocked) {
            showToast(getString(ResourceIds.blockedError))
            return true
        }
        return false
    }

    private fun handleError(errors: List<ApiError>) {
        if (errors.isEmpty()) return

        // Short-circuit order puts blocked first: errors that are both blocked and both-empty show
        // only the blocked message.
        if (showBlockedError(errors) || showConflictError(errors)) return

        // Only the first error in the list is shown, even when several are present.
        showMessage(localizeError(errors[0]))
    }

    // Fills in a local message for validation errors that came without one
    private fun localizeError(error: ApiError): ApiError {
        // A message already present, such as one sent by the server, is kept unchanged.
        if (error.message.isNotEmpty()) return error

        // apply changes the passed error in place and returns the same object; statuses not listed
        // get an empty message.
        return error.apply {
            message = when (status) {
                AuthInputValidator.errorEmailEmpty -> getString(ResourceIds.emailEmptyError)
                AuthInputValidator.errorEmailInvalid -> getString(ResourceIds.emailInvalidError)
                AuthInputValidator.errorPasswordEmpty -> getString(ResourceIds.passwordEmptyError)
                AuthInputValidator.errorPasswordTooShort -> getString(ResourceIds.passwordTooShortError)
                AuthInputValidator.errorPasswordTooLong -> getString(ResourceIds.passwordTooLongError)
                else -> ""
            }
        }
    }

    private fun showMessage(error: ApiError) = showToast(error.message)

    /**
     * Runs whenever progress turns true, so a request starting hides any error toast left from the
     * previous attempt.
     */
    private fun refreshContent() {
        showLoadingDialog()
        cancelToast()
    }
}
