/*
 * Drives the password reset screen: the user enters an email and taps reset, and the fragment
 * shows the view model's result as a success dialog or as error snackbars. Listeners and the text
 * binding are attached in onCreateView, before the view model is created in onActivityCreated, so
 * each callback resolves viewModel only when it fires. The email, screenReset and state LiveData
 * then drive the layout. Errors go first to handleSpecialErrors, then through a fixed order: no
 * internet, then empty email, then the first error in the list.
 */
package com.alrelin.veepnnew.mobile.presentation.authorization.forgotpassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.alrelin.veepnnew.domain.global.ErrorCodes
import com.alrelin.veepnnew.domain.global.models.FieldError
import com.alrelin.veepnnew.domain.validation.ValidationErrorCodes
import com.alrelin.veepnnew.mobile.TextBindings
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment
import com.alrelin.veepnnew.mobile.presentation.global.custom_view.dialog.Dialogs
import com.ralvidor.connect.R
import org.jetbrains.anko.AnkoContext

class ForgotPasswordFragment : BaseFragment() {

    private lateinit var viewModel: ForgotPasswordViewModel

    private val layout = ForgotPasswordLayout()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is built only while the fragment has a context.
        context?.let {
            layout.setView(
                AnkoContext.create(
                    it,
                    it,
                    false
                )
            )
        }
        setupClickListeners()
        return layout.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ForgotPasswordViewModel::class.java)
        observeViewModel()
    }

    override fun onDestroyView() {
        // Progress is hidden before the view is torn down, so an indicator shown during a request
        // does not outlive the screen.
        hideProgress()
        super.onDestroyView()
    }

    private fun setupClickListeners() {
        layout.signInLink.view.setOnClickListener { navigateToSignIn() }

        layout.resetButton.setOnClickListener { viewModel.onReset() }

        // The view model is created later, so it is looked up on each change
        TextBindings.bindTextChanged(layout.emailField) { viewModel.onEmailChanged(it) }
    }

    private fun observeViewModel() {
        // Seeds the field with the current email before observing, so the text survives recreation
        // of the view.
        layout.emailField.setText(viewModel.email.value)
        viewModel.email.observe(viewLifecycleOwner) { email ->
            if (email != null) {
                setEmailText(email)
            }
        }
        viewModel.screenReset.observe(viewLifecycleOwner) { reset ->
            if (reset != null) {
                // True clears errors and progress; false shows the form.
                if (reset) {
                    resetScreen()
                } else {
                    showForm()
                }
            }
        }
        viewModel.state.observe(viewLifecycleOwner) { state ->
            if (state != null) {
                applyState(state)
            }
        }
    }

    private fun applyState(state: ForgotPasswordViewModel.ForgotPasswordState) {
        // Success takes precedence over errors; a state with neither changes nothing.
        when {
            state.isSuccess -> {
                hideProgress()
                showSuccessDialog()
            }
            state.errors != null -> {
                // showErrors runs only when handleSpecialErrors returns false, meaning the errors
                // were not consumed there.
                if (!handleSpecialErrors(state.errors!!)) {
                    showErrors(state.errors!!)
                }
            }
        }
    }

    private fun navigateToSignIn() =
        navigateTo(R.id.action_forgotPasswordFragment_to_signInFragment)

    private fun showErrors(errors: List<FieldError>) {

        // An empty error list gives no feedback at all.
        if (errors.isEmpty()) return

        // Only one snackbar appears per state: a no-internet error anywhere in the list wins, then
        // an empty-email error, e.g. [invalidEmail, noInternet] shows only the connection message.
        if (showNoInternetError(errors)) return

        if (showEmptyEmailError(errors)) return

        // Only the first remaining error is shown, after fillErrorMessage supplies text for it.
        showSingleError(fillErrorMessage(errors[0]))
    }

    private fun showNoInternetError(errors: List<FieldError>): Boolean {
        val error = errors.firstOrNull { it.code() == ErrorCodes.NetworkErrorCodes.noInternet()}
        if (error != null) {
            showSnackbar(getString(R.string.no_internet_connection), layout.root)
            return true
        }
        return false
    }

    private fun showEmptyEmailError(errors: List<FieldError>): Boolean {
        val error = errors.firstOrNull { it.code() == ValidationErrorCodes.emptyEmail() }
        if (error != null) {
            layout.setEmailInvalid(true)
            showSnackbar(getString(R.string.error_email_is_empty_forgot_password), layout.root)
            return true
        }
        return false
    }

    private fun showSuccessDialog() {
        // The dialog's action dismisses it and then returns the user to sign-in.
        showDialog(object : Dialogs.DialogAction {
            override fun onAction(dialog: DialogFragment) {
                dialog.dismiss()
                navigateToSignIn()
            }
        })
    }

    private fun fillErrorMessage(fieldError: FieldError): FieldError {
        // Messages already set are kept; empty ones are filled from the code, and other codes
        // leave the message blank.
        if (fieldError.message().isEmpty()) {
            val code = fieldError.code()
            fieldError.setMessage(
                when (code) {
                    ValidationErrorCodes.emptyEmail() -> getString(R.string.error_email_is_empty_forgot_password)
                    ValidationErrorCodes.invalidEmail() -> getString(R.string.error_email_not_valid)
                    else -> ""
                }
            )
        }
        return fieldError
    }

    private fun showSingleError(fieldError: FieldError) {
        // Only errors on the email field mark it invalid; every error still gets a snackbar.
        if (fieldError.field() == ValidationErrorCodes.emailField()) {
            layout.setEmailInvalid(true)
        }
        showSnackbar(fieldError.message(), layout.root)
    }

    private fun resetScreen() {
        clearErrors()

        hideProgress()

        layout.setEmailInvalid(false)
    }

    private fun setEmailText(email: String) {
        // Writing only when the text differs keeps the cursor in place and stops setText from
        // firing the text-changed binding again when the LiveData echoes what the user typed.
        if (email != layout.emailField.text.toString()) layout.emailField.setText(email)
    }
}
