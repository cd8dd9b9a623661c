/*
 * Builds the sign-up screen and connects it to SignUpViewModel. onCreate gets the view model and
 * reads the fragment arguments into navigation mode, close-button visibility and the route-to-main
 * flag. onCreateView binds SignUpView and wires its buttons and text fields, and onViewCreated
 * observes the view model's email, password, reset and state LiveData. Success moves to
 * MainActivity; failures are sorted by error code into a snackbar, field highlights or both.
 */
package com.alrelin.veepnnew.mobile.presentation.authorization.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alrelin.veepnnew.domain.global.ErrorCodes
import com.alrelin.veepnnew.domain.global.models.FieldError
import com.alrelin.veepnnew.domain.validation.ValidationErrorCodes
import com.alrelin.veepnnew.mobile.TextBindings
import com.alrelin.veepnnew.mobile.presentation.global.NavigationType
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment
import com.alrelin.veepnnew.mobile.presentation.global.base.BuildEnvironment
import com.alrelin.veepnnew.mobile.presentation.main.MainActivity
import com.alrelin.veepnnew.mobile.presentation.web_view.WebViewActivity
import com.alrelin.veepnnew.util.AuthUtils
import com.ralvidor.connect.R
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

class SignUpFragment : BaseFragment() {

    /**
     * Set in onCreate, which runs before onCreateView, so the click listeners and observers can
     * use it.
     */
    private lateinit var signUpViewModel: SignUpViewModel

    private var routeToMain = false
    /**
     * Passed to signUp on each sign-up tap; stays SIGN_UP unless the type or create_account_dialog
     * argument replaces it.
     */
    private var navigationType = NavigationType.SIGN_UP
    private val typeKey = "type"
    private val closeKey = "close"
    private val createAccountDialogKey = "create_account_dialog"
    private val routeToMainKey = "route_to_main"

    /**
     * Created with the fragment rather than in onCreateView, so readArguments can already call its
     * mode and close-button setters during onCreate.
     */
    private val signUpView = SignUpView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val context = requireContext()
        signUpView.bind(AnkoContext.create(context, this))
        setupClickListeners()
        return signUpView.root()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        signUpViewModel = ViewModelProviders.of(this).get(SignUpViewModel::class.java)
        readArguments()
    }

    private fun readArguments() {
        val arguments = arguments
        if (arguments != null) {

            if (arguments.containsKey(typeKey)) {
                // The argument under this key must be a NavigationType, because the cast is
                // unchecked.
                navigationType = arguments.get(typeKey) as NavigationType
                if (navigationType == NavigationType.SUBSCRIPTIONS) {
                    signUpView.showSubscriptionMode()
                    signUpViewModel.loadSubscriptionFlow()
                }
            }

            if (arguments.containsKey(createAccountDialogKey)) {
                // Read after typeKey, so when both keys are present this value wins, although
                // subscription mode may already have been switched on.
                navigationType = arguments.get(createAccountDialogKey) as NavigationType
            }

            // The close option is only configurable outside production builds
            if ("production" != BuildEnvironment.environment()) {
                if (arguments.containsKey(closeKey)) {
                    val showClose = arguments.getBoolean(closeKey)
                    signUpView.setCloseVisible(showClose)
                }
            }

            // Decides what the close button does: finish sign-up and open MainActivity, or go
            // back.
            if (arguments.containsKey(routeToMainKey)) {
                routeToMain = arguments.getBoolean(routeToMainKey)
            }
        }
    }

    override fun onDestroyView() {
        // Messages are cleared before the base class tears the view down.
        clearMessages()
        super.onDestroyView()
    }

    private fun setupClickListeners() {
        signUpView.signUpButton.setOnClickListener {
            signUpViewModel.signUp(navigationType)
        }

        signUpView.signInButton.setOnClickListener {
            navigateTo(R.id.action_signUpFragment_to_signInFragment)
        }

        TextBindings.onTextChanged(signUpView.emailField) { signUpViewModel.updateEmail(it) }
        TextBindings.onTextChanged(signUpView.passwordField) { signUpViewModel.updatePassword(it) }

        signUpView.termsButton.setOnClickListener {
            // With no network the legal pages are not opened and showDialog(null) runs instead.
            if (!AuthUtils.isNetworkAvailable()) {
                showDialog(null)
            } else {
                showTermsOfService()
            }
        }

        signUpView.privacyButton.setOnClickListener {
            if (!AuthUtils.isNetworkAvailable()) {
                showDialog(null)
            } else {
                showPrivacyPolicy()
            }
        }

        signUpView.closeButton.setOnClickListener {
            if (routeToMain) {
                // Tells the view model sign-up is over before MainActivity starts and this
                // activity finishes.
                signUpViewModel.finishSignUp()
                requireActivity().startActivity<MainActivity>()
                requireActivity().finish()
            } else {
                requireActivity().onBackPressed()
            }
        }
    }

    private fun observeViewModel() {
        // Fills the fields with the current values first, so a recreated view shows them before
        // any observer fires.
        signUpView.emailField.setText(signUpViewModel.email().value)
        signUpView.passwordField.setText(signUpViewModel.password().value)

        signUpViewModel.email().observe(viewLifecycleOwner, Observer { it?.let { setEmail(it) } })
        signUpViewModel.password().observe(viewLifecycleOwner, Observer { it?.let { setPassword(it) } })
        // A reset event of true clears errors, messages and both field highlights; false only
        // hides the loading indicator.
        signUpViewModel.resetEvent().observe(viewLifecycleOwner, Observer { it?.let { hasReset -> if (hasReset) resetFields() else hideLoading() } })
        signUpViewModel.state().observe(viewLifecycleOwner, Observer { it?.let { handleState(it) } })
    }

    private fun navigateToMain() {
        requireActivity().startActivity<MainActivity>()
        // The transition override comes after finish so the given animations apply to leaving this
        // activity.
        activity?.finish()
        activity?.overridePendingTransition(R.anim.nav_default_enter_anim, R.anim.nav_default_exit_anim)
    }

    /**
     * Does nothing and returns null when the fragment has no context.
     */
    private fun showTermsOfService() = context?.let { context ->
        val title = getString(R.string.web_view_title_terms_of_service)
        val tosUrl = getString(R.string.terms_of_service_link)
        WebViewActivity.start(context, title, tosUrl)
    }

    private fun showPrivacyPolicy() = context?.let { context ->
        val title = getString(R.string.web_view_title_privacy_policy)
        val privacyUrl = getString(R.string.privacy_policy_link)
        WebViewActivity.start(context, title, privacyUrl)
    }

    private fun setEmail(s: String) {
        // Skips setText when the field already shows the value, since setText would reset the
        // cursor and run the text-change callbacks again.
        if (s != signUpView.emailField.text.toString()) {
            signUpView.emailField.setText(s)
        }
    }

    private fun setPassword(s: String) {
        if (s != signUpView.passwordField.text.toString()) {
            signUpView.passwordField.setText(s)
        }
    }

    private fun resetFields() {
        clearErrors()
        clearMessages()
        signUpView.setEmailError(false)
        signUpView.setPasswordError(false)
    }

    private fun handleState(state: SignUpViewModel.SignUpState) {
        // On success the progress dialog is dismissed and messages are cleared before leaving for
        // MainActivity.
        if (state.isSuccess()) {
            progressDialog().dismiss()
            clearMessages()
            navigateToMain()
        } else {
            val errors = state.errors()
            // Errors are handled here only when hasErrorsToShow returns false for them.
            if (errors != null && !hasErrorsToShow(errors)) {
                handleErrors(errors)
            }
        }
    }

    /**
     * Checks run in order, and the first match ends handling: no internet shows only its snackbar,
     * and both fields empty highlights both. Otherwise only the first error is shown. For example,
     * a single invalidEmail error with no message gets error_email_not_valid and highlights the
     * email field.
     */
    private fun handleErrors(errors: List<FieldError>) {
        if (errors.isEmpty()) return
        if (hasNoInternetError(errors)) return
        if (hasEmptyFieldsError(errors)) return

        showFieldError(withLocalizedMessage(errors[0]))
    }

    private fun hasNoInternetError(errors: List<FieldError>): Boolean {
        val noInternetError = errors.find { it.code() == ErrorCodes.noInternetConnection() }

        if (noInternetError != null) {
            showSnackbar(getString(R.string.no_internet_connection), signUpView.root())
            return true
        }

        return false
    }

    private fun hasEmptyFieldsError(errors: List<FieldError>): Boolean {
        val emptyEmailField = errors.find { it.code() == ValidationErrorCodes.emptyEmail() }
        val emptyPasswordField = errors.find { it.code() == ValidationErrorCodes.emptyPassword() }

        // Both empty codes must be present; a single empty-field error falls through to the
        // per-field path.
        if (emptyEmailField != null && emptyPasswordField != null) {
            signUpView.setEmailError(true)
            signUpView.setPasswordError(true)

            showSnackbar(getString(R.string.error_email_and_password_are_empty), signUpView.root())
            return true
        }

        return false
    }

    /**
     * Changes the given FieldError in place and returns that same object. A message it already
     * carries is kept, and codes outside the four listed get no localized text.
     */
    private fun withLocalizedMessage(field: FieldError): FieldError {
        if (field.message().isEmpty()) {
            val message = when (field.code()) {
                ValidationErrorCodes.emptyEmail() -> getString(R.string.error_email_is_empty)
                ValidationErrorCodes.invalidEmail() -> getString(R.string.error_email_not_valid)
                ValidationErrorCodes.emptyPassword() -> getString(R.string.error_password_is_empty)
                ValidationErrorCodes.invalidPassword() -> getString(R.string.error_password_not_valid)
                else -> ""
            }
            field.setMessage(message)
        }
        return field
    }

    private fun showFieldError(field: FieldError) {
        // Field names other than email and password highlight nothing, but the snackbar is still
        // shown.
        when (field.field()) {
            ValidationErrorCodes.emailField() -> signUpView.setEmailError(true)
            ValidationErrorCodes.passwordField() -> signUpView.setPasswordError(true)
        }

        showSnackbar(field.message(), signUpView.root())
    }
}
