/*
 * Builds a sign-in screen from LoginScreen, binds its inputs to a Koin-provided SignInViewModel,
 * and turns the view model's flows into UI updates and navigation. onCreateView creates the views
 * and wires listeners that push typed text, the remember-me state and sign-in clicks into the view
 * model. observeViewModel seeds the inputs from the current values and then collects the flows on
 * the view lifecycle. A failed sign-in sends its errors to processErrors, and only when that
 * returns false through a fixed chain: no-network check, both-fields-empty check, then the first
 * error in a snackbar. Arguments under the "type" and "close" keys set sign-up and close-button
 * visibility and the close behaviour.
 */
package com.cyvilio.presentation.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import api.ApiItem
import app.anko.AnkoViewManager
import app.login.LoginScreen
import app.login.SignInViewModel
import app.ui.base.BaseFragment
import authorization.R
import com.constant.NavigationType
import features.FeatureFlags
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import v4.FocusHelper
import validation.FieldValidator

class SignInFragment : BaseFragment() {

    protected val typeKey: String = "type"
    protected val closeKey: String = "close"

    /**
     * Read from the "type" argument in onCreateView. It stays null when there are no arguments or
     * no such key, which sends onCloseClicked to its else branch while the flag is off.
     */
    private var navigationType: NavigationType? = null

    private val viewModel: SignInViewModel by viewModel()

    private val loginScreen = LoginScreen()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The views must exist before setupListeners, which reads the buttons and inputs of
        // loginScreen.
        context?.let { loginScreen.create(AnkoViewManager.create(it, this)) }
        // The nullable cast lets a missing key give null instead of throwing.
        arguments?.let { args ->
            navigationType = args.get(typeKey) as NavigationType?
        }

        setupListeners()
        return loginScreen.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let { args ->
            if (args.containsKey(typeKey)) {
                // Only INTRO changes the screen; other types leave sign-up visibility as
                // LoginScreen built it.
                val type = args.get(typeKey) as NavigationType
                when (type) {
                    NavigationType.INTRO -> loginScreen.updateSignUpVisibility()
                }
            }
            // Close-button visibility comes from the arguments only while this flag is off; with
            // it on, the button keeps the state LoginScreen gave it.
            if (!FeatureFlags.isEnabled("huaweiStore")) {
                if (args.containsKey(closeKey)) {
                    loginScreen.setCloseVisible(args.getBoolean(closeKey))
                }
            }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()

        with(loginScreen) {
            // Inputs are seeded once with the current values, so text is present before the
            // STARTED-scoped collectors run.
            emailInput.setText(viewModel.email.value)
            passwordInput.setText(viewModel.password.value)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                // Launched before repeatOnLifecycle because that call suspends until the view is
                // destroyed. It is also outside the STARTED scope, so sign-in results are still
                // collected while the view is stopped.
                viewModel.signInStatus.collect { handleSignInStatus(it) }
            }

            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {

                launch {
                    // Each flow needs its own child coroutine because collect does not return for
                    // an ongoing flow. These are cancelled on stop and restarted on start.
                    viewModel.email.collect { updateEmailField(it) }
                }
                launch {
                    viewModel.password.collect { updatePasswordField(it) }
                }

                launch {
                    viewModel.loading.collect { loading ->
                        if (loading) {
                            showLoadingState()
                        } else {
                            dismissLoadingDialog()
                        }
                    }
                }

                launch {
                    viewModel.rememberMe.collect { loginScreen.setRememberChecked(it) }
                }

                launch {
                    // Each value from errorFlow is passed as a token to the token destination.
                    viewModel.errorFlow.collect { navigateToWithToken(it) }
                }

            }
        }
    }

    override fun onDestroyView() {
        // The error dialog is closed before the base class tears down the view.
        dismissErrorDialog()
        super.onDestroyView()
    }

    private fun handleSignInStatus(status: SignInViewModel.SignInStatus) {
        if (status.success) {
            dismissErrorDialog()

            // With the flag on, only an explicit false for isVipOrActive goes to onInactiveVip;
            // null and true both navigate to main.
            if (FeatureFlags.isEnabled("cheekyMonkey")) {
                if (status.isVipOrActive == false) {
                    onInactiveVip()
                } else {
                    navigateToMain()
                }
            } else {
                navigateToMain()
            }

        } else {
            // A failure whose errors are null shows nothing. handleErrors runs only when
            // processErrors returns false.
            status.errors?.let { errors ->
                if (!processErrors(errors)) {
                    handleErrors(errors)
                }
            }
        }
    }

    private fun handleErrors(errors: List<ApiItem>) {
        if (errors.isEmpty()) return

        // Order matters: a no-network error wins over field errors, and two empty fields win over
        // a single field message. Each check returns early once it has shown its snackbar.
        if (checkNoInternet(errors)) return
        if (checkEmptyFields(errors)) return

        // Only the first error is shown. For example, with [invalidEmail, shortPassword] and empty
        // messages, only the invalid-email string appears.
        showError(fillEmptyErrorMessage(errors[0]))
    }

    private fun checkEmptyFields(errors: List<ApiItem>): Boolean {
        val hasEmptyEmail = errors.any { it.type == FieldValidator.emptyEmailError }
        val hasEmptyPassword = errors.any { it.type == FieldValidator.emptyPasswordError }

        // A single empty field returns false, so the caller falls through and shows that field's
        // own message through fillEmptyErrorMessage.
        if (hasEmptyEmail && hasEmptyPassword) {

            with(loginScreen) {
                setEmailError(true)
                setPasswordError(true)

                val message = getString(R.string.error_email_and_password_are_empty)
                showErrorSnackbar(message, root)
            }

            return true
        }

        return false
    }

    private fun checkNoInternet(errors: List<ApiItem>): Boolean {
        // 1024 is the error type reported when there is no network connection
        if (errors.any { it.type == 1024 }) {
            showErrorSnackbar(getString(R.string.no_internet_connection), loginScreen.root)
            return true
        }
        return false
    }

    private fun fillEmptyErrorMessage(error: ApiItem): ApiItem {
        // The ApiItem is changed in place, so the caller's list also sees the filled message. A
        // non-empty message is kept, and unknown types get an empty message.
        if (error.message.isEmpty()) {
            error.message = when (error.type) {
                FieldValidator.emptyEmailError -> getString(R.string.error_email_is_empty)
                FieldValidator.emptyPasswordError -> getString(R.string.error_password_is_empty)
                FieldValidator.invalidEmailError -> getString(R.string.error_email_not_valid)
                FieldValidator.shortPasswordError -> getString(R.string.error_password_not_valid)
                else -> ""
            }
        }
        return error
    }

    private fun navigateToForgotPassword() {
        popBackStack(R.id.forgotPassword)
    }

    private fun navigateToMain() {
        // This is the same deeplink the close button uses as its fallback.
        navigateToDeeplinkWithMainGraph("android-app://mainscreen/")
    }

    private fun onInactiveVip() {
    }

    private fun navigateToWithToken(token: String) {
        navigateTo(R.id.token, bundleOf("token" to token))
    }

    private fun updateEmailField(text: String) {
        // Comparing first leaves the text and cursor alone when the value already matches the
        // input.
        if (text != loginScreen.emailInput.text.toString()) {
            loginScreen.emailInput.setText(text)
        }
    }

    private fun updatePasswordField(text: String) {
        if (text != loginScreen.passwordInput.text.toString()) {
            loginScreen.passwordInput.setText(text)
        }
    }

    private fun showError(error: ApiItem) {

        // Keys other than the email and password keys highlight no field but still show the
        // message.
        when(error.key) {
            FieldValidator.emailKey -> loginScreen.setEmailError(true)
            FieldValidator.passwordKey -> loginScreen.setPasswordError(true)
        }

        showErrorSnackbar(error.message, loginScreen.root)
    }

    private fun showLoadingState() {
        // Starting a load also clears field highlights and any error dialog left from a previous
        // attempt.
        showLoadingDialog()
        dismissErrorDialog()
        with(loginScreen) {
            setEmailError(false)
            setPasswordError(false)
        }
    }

    private fun setupListeners() {
        with(loginScreen) {

            signUpButton.setOnClickListener {
                onSignUpClicked()
            }

            signInButton.setOnClickListener {
                onSignInClicked()
            }

            FocusHelper.bindText(emailInput) {
                viewModel.setEmail(it)
            }

            FocusHelper.bindText(passwordInput) {
                viewModel.setPassword(it)
            }

            forgotPassword.setOnClickListener {
                onForgotPasswordClicked()
            }

            rememberMe.setOnCheckedChangeListener { _, isChecked ->
                onRememberMeChanged(isChecked)
            }

            closeButton.setOnClickListener {
                onCloseClicked()
            }

            // hintText is nullable, so the hint listener is attached only when the screen has that
            // view.
            hintText?.setOnClickListener {
                onHintClicked()
            }
        }
    }

    private fun onSignUpClicked() {
        popBackStack(R.id.signUp)
    }

    private fun onSignInClicked() {
        viewModel.signIn()
    }

    private fun onForgotPasswordClicked() {
        navigateToForgotPassword()
    }

    private fun onRememberMeChanged(checked: Boolean) {
        viewModel.setRememberMe(checked)
    }

    private fun onCloseClicked() {
        if (!FeatureFlags.isEnabled("cheekyMonkey")) {
            // With the flag off, INTRO and MAIN go back, and any other type or none opens the main
            // screen through the deeplink. With the flag on, close always goes back.
            when (navigationType) {
                NavigationType.INTRO,
                NavigationType.MAIN -> requireActivity().onBackPressed()
                else -> navigateToDeeplinkWithMainGraph("android-app://mainscreen/")
            }
        } else {
            requireActivity().onBackPressed()
        }
    }

    private fun onHintClicked() {
        // The keyboard is hidden before the hint handler runs.
        hideKeyboard()
        onHintSelected()
    }

    private fun onHintSelected() {
    }
}
