/*
 * A sign-up screen whose widgets come from an Anko-built SignUpView: each edit to the email and
 * password fields is pushed into SignUpViewModel, and the view model's flows drive the fields, the
 * loading dialog, errors and navigation. Arguments are read in onCreate, the view and its
 * listeners are built in onCreateView, and observeViewModel seeds the fields and then collects the
 * flows while the view is at least STARTED. A successful status leads to a deep link. A failed
 * status goes first to processErrors and then through a fixed chain of error displays.
 */
package com.cyvilio.presentation.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import api.ApiItem
import app.ui.base.BaseFragment
import com.applcation.config.metadata
import com.constant.NavigationType
import extensions.addTextChangeListener
import feature.FeatureFlags
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import network.NetworkMonitor
import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.signup.SignUpView
import app.signup.SignUpViewModel
import app.signup.SignUpViewModel.SignUpStatus
import validation.FieldValidator

/**
 *SignUpFragment is shown when needed to sign up
 */
class SignUpFragment : BaseFragment() {

    private val viewModel: SignUpViewModel by viewModel()
    private val signUpView = SignUpView()
    private val networkMonitor: NetworkMonitor by inject()
    /**
     * Starts as SIGN_UP and is replaced by the "type" argument in readArguments. It is the only
     * value passed to viewModel.signUp.
     */
    private var signUpType: NavigationType = NavigationType.SIGN_UP
    protected val typeKey = "type"
    protected val closeKey = "close"
    /**
     * Read from the same "type" argument in onCreateView, but kept nullable. When it is null,
     * onCloseClick takes its else branch and opens the main screen deep link.
     */
    private var navigationType: NavigationType? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment creation, so signUpType is already set before any sign-up click
        // can reach viewModel.signUp.
        readArguments()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val ankoContext = requireContext()
        // The view must exist before setUpListeners runs and before root is returned, because both
        // use its widgets.
        signUpView.create(AnkoContext.create(ankoContext, this))
        arguments?.let {
            // The nullable cast gives null when the key is missing. A value of another type throws
            // ClassCastException.
            navigationType = it.get(typeKey) as NavigationType?
        }
        setUpListeners()
        return signUpView.root
    }

    override fun onDestroyView() {
        dismissErrorDialog()
        super.onDestroyView()
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Seeds the field once from the view model's current value. Later changes arrive through
        // syncEmail.
        with(signUpView.emailInput) {
            metadata.inputEmail(this)
            setText(viewModel.email.value)
        }

        with(signUpView.passwordInput) {
            metadata.inputPass(this)
            setText(viewModel.password.value)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors are cancelled when the view drops below STARTED and restarted when it
            // returns. Each one has its own launch because collect suspends and would otherwise
            // block the flows after it.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.statusFlow.collect { status -> handleStatus(status) } }
                launch { viewModel.email.collect { email -> syncEmail(email) } }
                launch { viewModel.password.collect { password -> syncPassword(password) } }
                launch { viewModel.loading.collect { isLoading ->
                    if (isLoading) showLoadingState() else dismissLoadingDialog() }
                }
                // Each value emitted by errorFlow is treated as a token and forwarded in the
                // navigation bundle.
                launch { viewModel.errorFlow.collect { token -> navigateWithToken(token) } }
            }
        }
    }

    private fun handleStatus(status: SignUpStatus) {
        if (status.success) {
            dismissErrorDialog()
            if (FeatureFlags.isEnabled("cheekyMonkey")) {
                navigateToSubscription()
            } else {
                navigateToMainScreen()
            }
        } else {
            // When errors is null, nothing is shown. Otherwise handleErrors runs only if
            // processErrors returns false.
            status.errors?.let { if (!processErrors(it)) handleErrors(it) }
        }
    }

    /**
     * The checks run in a fixed order: no connection, then both fields empty, then only the first
     * error. For example, with [invalidEmailError, shortPasswordError] only the first is shown,
     * and whether a field is marked depends on its key.
     */
    private fun handleErrors(errors: List<ApiItem>) {
        if (errors.isEmpty()) return
        if (showNoInternetError(errors)) return
        if (showEmptyFieldsError(errors)) return
        showFieldError(prepareError(errors[0]))
    }

    private fun showEmptyFieldsError(errors: List<ApiItem>): Boolean {
        val emailError = errors.find { it.errorCode == FieldValidator.emptyEmailError }
        val passwordError = errors.find { it.errorCode == FieldValidator.emptyPasswordError }

        // Both empty-field codes must be present. If only one is, this returns false and the error
        // goes to the single-error path.
        return if (emailError != null && passwordError != null) {
            signUpView.setEmailErrorState(true)
            signUpView.setPasswordErrorState(true)
            showErrorSnackbar(getString(R.string.error_email_and_password_are_empty), signUpView.root)
            true
        } else {
            false
        }
    }

    private fun showNoInternetError(errors: List<ApiItem>): Boolean {
        // 1024 is the error code for a missing internet connection
        return if (errors.find { it.errorCode == 1024 } != null) {
            showErrorSnackbar(getString(R.string.no_internet_connection), signUpView.root)
            true
        } else {
            false
        }
    }

    /**
     * Mutates the ApiItem it is given and returns that same object. A message is filled in only
     * when it is empty. An unknown code leaves it as "", so the snackbar shows empty text.
     */
    private fun prepareError(error: ApiItem): ApiItem {
        if (error.message.isEmpty()) {
            error.message = when (error.errorCode) {
                FieldValidator.emptyEmailError -> getString(R.string.error_email_is_empty)
                FieldValidator.invalidEmailError -> getString(R.string.error_email_not_valid)
                FieldValidator.emptyPasswordError -> getString(R.string.error_password_is_empty)
                FieldValidator.shortPasswordError -> getString(R.string.error_password_not_valid)
                else -> ""
            }
        }
        return error
    }

    private fun navigateToMainScreen() {
        navigateToDeeplinkWithMainGraph("android-app://mainscreen/")
    }

    private fun navigateToSubscription() {
        navigateToDeeplinkWithMainGraph("android-app://subscription/")
    }

    private fun navigateWithToken(token: String) {
        navigateTo(R.id.action_sign_up_with_token, bundleOf("token" to token))
    }

    private fun syncEmail(email: String) {
        with(signUpView.emailInput) {
            metadata.inputEmail(this)
            // Skips setText when the field already holds the emitted value, so the view model
            // echoing the user's typing does not rewrite the field under them.
            if (email != text.toString()) setText(email)
        }
    }

    private fun syncPassword(password: String) {
        with(signUpView.passwordInput) {
            metadata.inputPass(this)
            if (password != text.toString()) setText(password)
        }
    }

    private fun showFieldError(error: ApiItem) {
        // Only the email and password keys mark a field. Any other key shows the snackbar alone.
        when (error.key) {
            FieldValidator.emailKey -> signUpView.setEmailErrorState(true)
            FieldValidator.passwordKey -> signUpView.setPasswordErrorState(true)
        }
        showErrorSnackbar(error.message, signUpView.root)
    }

    /**
     * Starting a load clears the error dialog and both field error states, so errors from a
     * previous attempt do not stay visible during a retry.
     */
    private fun showLoadingState() {
        showLoadingDialog()
        dismissErrorDialog()
        signUpView.setEmailErrorState(false)
        signUpView.setPasswordErrorState(false)
    }

    private fun navigateToTerms() {
        navigateToDeeplinkWithParams(
            "android-app://web-view/",
            mapOf(
                "extra_url" to getString(R.string.terms_url),
                "extra_title" to getString(R.string.terms_title)
            )
        )
    }

    private fun navigateToPrivacy() {
        navigateToDeeplinkWithParams(
            "android-app://web-view/",
            mapOf(
                "extra_url" to getString(R.string.privacy_url),
                "extra_title" to getString(R.string.privacy_title)
            )
        )
    }

    private fun setUpListeners() {
        signUpView.signUpButton.setOnClickListener { onSignUpClick(it) }
        signUpView.signInButton.setOnClickListener { onSignInClick(it) }

        with(signUpView.emailInput) {
            metadata.inputEmail(this)
            // Every text change is pushed into the view model, which later re-emits through email
            // and reaches syncEmail.
            addTextChangeListener { email -> viewModel.setEmail(email) }
        }

        with(signUpView.passwordInput) {
            metadata.inputPass(this)
            addTextChangeListener { password -> viewModel.setPassword(password) }
        }

        signUpView.termsOfService.setOnClickListener { onTermsClick(it) }
        signUpView.privacyPolicy.setOnClickListener { onPrivacyClick(it) }
        signUpView.closeButton.setOnClickListener { onCloseClick(it) }
    }

    private fun onSignUpClick(view: View) {
        viewModel.signUp(signUpType)
    }

    private fun onSignInClick(view: View) {
        popBackStack(R.id.action_sign_up_to_sign_in)
    }

    private fun onPrivacyClick(view: View) {
        // Terms and privacy open in a web view, so connectivity is checked first. When offline, a
        // dialog is shown instead of navigating.
        if (!networkMonitor.isConnected()) {
            showNoIntentConnectionDialog(null)
        } else {
            navigateToPrivacy()
        }
    }

    private fun onTermsClick(view: View) {
        if (!networkMonitor.isConnected()) {
            showNoIntentConnectionDialog(null)
        } else {
            navigateToTerms()
        }
    }

    private fun onCloseClick(view: View) {
        // With the flag on, close always goes back. Otherwise INTRO, CREATE_ACCOUNT_DIALOG and
        // MAIN go back, and every other value, including null, opens the main screen deep link.
        if(FeatureFlags.isEnabled("cheekyMonkey")) {
            requireActivity().onBackPressed()
        } else {
            when (navigationType) {
                NavigationType.INTRO,
                NavigationType.CREATE_ACCOUNT_DIALOG,
                NavigationType.MAIN -> {
                    requireActivity().onBackPressed()
                }
                else -> {
                    navigateToDeeplinkWithMainGraph("android-app://mainscreen/")
                }
            }
        }
    }

    private fun readArguments() {
        arguments?.let {
            if (it.containsKey(typeKey)) {
                // This is a non-null cast, so a present key holding null throws. The SUBSCRIPTIONS
                // type also shows the welcome header and records the welcome screen in the view
                // model.
                signUpType = it.get(typeKey) as NavigationType
                if (signUpType == NavigationType.SUBSCRIPTIONS) {
                    signUpView.showWelcomeHeader()
                    viewModel.trackWelcomeScreen()
                }
            }
            // Close-button visibility is applied only when this flag is off and the "close" key is
            // present. Otherwise the view keeps its own default.
            if (!FeatureFlags.isEnabled("huaweiStore")) {
                if (it.containsKey(closeKey)) {
                    signUpView.setCloseButtonVisible(it.getBoolean(closeKey))
                }
            }
        }
    }
}
