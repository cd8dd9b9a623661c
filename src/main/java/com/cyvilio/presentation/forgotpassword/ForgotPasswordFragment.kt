/*
 * Drives a forgot-password screen whose views come from ForgotPasswordScreenFactory and whose
 * state lives in ForgotPasswordViewModel. User input flows out through bindListeners: email edits
 * go to viewModel.setEmail and the submit button calls viewModel.forgotPassword. Results flow back
 * through observeViewModel, which collects status, email and loading flows. A successful status
 * opens a dialog whose action navigates up, and a failed status becomes a snackbar chosen by error
 * code.
 */
package com.cyvilio.presentation.forgotpassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.anko.AnkoViewManager
import app.ui.base.BaseFragment
import d5.ApiItem
import app.dialogs.ActionDialogFragment
import app.forgotpassword.ForgotPasswordScreenFactory
import app.forgotpassword.ForgotPasswordViewModel
import k2.R
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import v4.FocusHelper
import validation.FieldValidator

class ForgotPasswordFragment : BaseFragment() {

    private val viewModel: ForgotPasswordViewModel by viewModel()
    private val views = ForgotPasswordScreenFactory()

    /**
     * If context is null, views.create is skipped.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = context
        if (ctx != null) views.create(AnkoViewManager.DEFAULT.createViewFrom(ctx, ctx))
        bindListeners()
        return views.root
    }

    override fun onDestroyView() {
        // Dismisses any open error dialog before the view is torn down.
        dismissErrorDialog()
        super.onDestroyView()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Seeds the field with the current email before collection starts, so the field is filled
        // without waiting for the first emission.
        views.emailInput.setText(viewModel.emailFlow.value)
        viewLifecycleOwner.lifecycleScope.i {
            // Status is collected for the whole view lifecycle, while the email and loading
            // collectors below run only while STARTED and restart on each return to STARTED.
            launch { viewModel.statusFlow.collect { applyState(it) } }
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.emailFlow.collect { setEmail(it) } }
                launch {
                    // A true value opens the loading dialog and clears earlier error state, and
                    // false closes the loading dialog.
                    viewModel.loading.collect { isLoading ->
                        if (isLoading) resetFormState() else dismissLoadingDialog()
                    }
                }
            }
        }
    }

    private fun applyState(state: ForgotPasswordViewModel.ForgotPasswordStatus) {
        if (state.success) {
            dismissErrorDialog()
            showDismissDialog()
        } else state.errors?.let { if (!processErrors(it)) showErrors(it) }
    }

    private fun showEmptyEmailError(errors: List<ApiItem>): Boolean {
        errors.firstOrNull { it.code == FieldValidator.emptyEmailError }?.let {
            views.updateEmailErrorTint(true)
            showErrorSnackbar(getString(R.string.error_email_is_empty_forgot_password), views.root)
            return true
        }
        return false
    }

    // 1024 is the error code used when there is no network connection
    private fun showNoInternetError(errors: List<ApiItem>) = errors.firstOrNull { it.code == 1024 }?.also { showErrorSnackbar(getString(R.string.no_internet_connection), views.root) } != null

    /**
     * Checks run in priority order: no-internet first, then empty email, and otherwise only the
     * first error is shown.
     */
    private fun showErrors(errors: List<ApiItem>) {
        if (errors.isEmpty()) return
        if (showNoInternetError(errors)) return
        if (showEmptyEmailError(errors)) return
        showError(resolveError(errors[0]))
    }

    private fun resolveError(error: ApiItem): ApiItem {
        // Mutates the passed item in place. Other codes with an empty message keep that message.
        if (error.message.isEmpty()) {
            error.message = when (error.code) {
                FieldValidator.emptyEmailError -> getString(R.string.error_email_is_empty_forgot_password)
                FieldValidator.invalidEmailError -> getString(R.string.error_email_not_valid)
                else -> ""
            }
        }
        return error
    }

    private fun setEmail(it: String) {
        // Skips setText when the field already holds the value, so echoes of the user's own typing
        // do not rewrite the field.
        if (it != views.emailInput.text.toString()) views.emailInput.setText(it)
    }

    private fun showError(error: ApiItem) {
        // Only errors keyed to the email field tint the input. Every error still gets a snackbar.
        if (error.key == FieldValidator.emailKey) {
            views.updateEmailErrorTint(true)
        }
        showErrorSnackbar(error.message, views.root)
    }

    private fun showDismissDialog() {
        showForgotPasswordDialog(object : ActionDialogFragment.ButtonListener {
            override fun onAction(dialog: DialogFragment) {
                // After d2 is called on the dialog, the fragment pops back to the previous
                // destination.
                dialog.d2()
                navigateBack()
            }
        })
    }

    /**
     * Runs when loading starts and clears the email tint from any earlier failed attempt.
     */
    private fun resetFormState() {
        showLoadingDialog()
        dismissErrorDialog()
        views.updateEmailErrorTint(false)
    }

    private fun navigateBack() {
        getNavController()?.navigateUp()
    }

    private fun bindListeners() {
        views.toolbarComponent.backButton.setOnClickListener { navigateBack() }
        views.forgotPassword.setOnClickListener { viewModel.forgotPassword() }
        FocusHelper.observeText(views.emailInput) { viewModel.setEmail(it) }
    }
}
