/*
 * Sign-in screen: it builds its views, sends field edits, the remember checkbox and button taps to
 * SignInViewModel, and observes that model's LiveData to refill fields, toggle buttons and show
 * errors. On success it starts MainActivity and finishes the current activity. The lifecycle runs
 * onCreateView, then onViewCreated, then onActivityCreated, so the listeners exist before
 * viewModelSignIn does. That works because each listener reads viewModelSignIn only when it fires.
 * Failed results go through handleKnownErrors first; showValidationErrors runs only when
 * handleKnownErrors returns false.
 */
package com.alrelin.veepnnew.mobile.presentation.authorization.signin

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alrelin.veepnnew.domain.auth.validation.ValidationErrorCodes
import com.alrelin.veepnnew.domain.global.ErrorCodes
import com.alrelin.veepnnew.domain.global.models.FieldError
import com.alrelin.veepnnew.mobile.bindTextChanges
import com.alrelin.veepnnew.mobile.presentation.global.NavigationType
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment
import com.alrelin.veepnnew.mobile.presentation.global.base.BuildEnvironment
import com.alrelin.veepnnew.mobile.presentation.main.MainActivity
import com.ralvidor.connect.R
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

/**
 * SignIn fragment
 *
 */
class SignInFragment : BaseFragment() {

    /**
     * Argument keys read in onViewCreated: the navigation type, whether the close button shows,
     * and where the close button leads.
     */
    private val typeKey = "type"
    private val closeKey = "close"
    private val routeToMainKey = "route_to_main"
    private val views = SignInViews()

    private lateinit var viewModelSignIn: SignInViewModel

    /**
     * Decides what the close button does: if true it starts MainActivity and finishes the
     * activity, otherwise it acts like Back.
     */
    private var routeToMain: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If the fragment has no context, setAnkoContext is skipped, but rootView() is still
        // returned below.
        context?.let {
            views.setAnkoContext(AnkoContext.create(it, this))
        }
        setupClickListeners()
        return views.rootView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The model is scoped to this fragment, so its values can outlast a recreated view;
        // observeViewModel copies them back into the fields.
        viewModelSignIn = ViewModelProviders.of(this).get(SignInViewModel::class.java)
        observeViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.run {
            if (this.containsKey(typeKey)) {
                // The stored value is cast directly to NavigationType; only INTRO changes the
                // layout.
                val navType = this[typeKey] as NavigationType
                if (navType === NavigationType.INTRO) {
                    views.showIntroLayout()
                }
            }
            // Outside the production flavor, the close button's visibility comes from the
            // argument. In production this call is skipped and the views' default visibility
            // stays.
            if (BuildEnvironment.flavor() != "production" &&
                this.containsKey(closeKey)
            ) {
                val needToClose = this.getBoolean(closeKey)
                views.setCloseVisible(needToClose)
            }
            if (this.containsKey(routeToMainKey)) {
                routeToMain = this.getBoolean(routeToMainKey)
            }
        }
    }

    override fun onDestroyView() {
        // Messages are hidden before super so none is left showing once this view is gone.
        hideMessages()
        super.onDestroyView()
    }

    private fun setupClickListeners() {
        views.signUpButton().setOnClickListener {
            navigate(R.id.action_signInFragment_to_signUpFragment)
        }
        views.signInButton().setOnClickListener {
            viewModelSignIn.signIn()
        }
        // Every edit is pushed into the view model; updateEmail and updatePassword handle the way
        // back.
        bindTextChanges(views.emailField()) {
            viewModelSignIn.setEmail(it)
        }
        bindTextChanges(views.passwordField()) {
            viewModelSignIn.setPassword(it)
        }
        views.forgotButton().setOnClickListener {
            openForgotPassword()
        }
        views.rememberCheckbox().setOnCheckedChangeListener { _, isChecked ->
            viewModelSignIn.setRemember(isChecked)
        }
        views.closeButton().setOnClickListener {
            if (routeToMain) {
                requireActivity().startActivity<MainActivity>()
                requireActivity().finish()
            } else {
                requireActivity().onBackPressed()
            }
        }
    }

    private fun observeViewModel() {
        Log.d("remember", "observeViewModel ${viewModelSignIn.email.value}")
        Log.d("remember", "observeViewModel ${if (viewModelSignIn.password.value.isNullOrEmpty()) "" else "****"}")
        // Fills the fields right away from values the model may already hold, before the observers
        // are attached.
        views.emailField().setText(viewModelSignIn.email.value)
        views.passwordField().setText(viewModelSignIn.password.value)

        // Tied to viewLifecycleOwner, so the observers end with the view, not with the fragment.
        // Null values are ignored.
        viewModelSignIn.email.observe(viewLifecycleOwner, Observer { text ->
            text?.let {
                updateEmail(it)
            }
        })

        viewModelSignIn.password.observe(viewLifecycleOwner, Observer { text ->
            text?.let {
                updatePassword(it)
            }
        })

        viewModelSignIn.loading.observe(viewLifecycleOwner, Observer { loading ->
            loading?.let {
                // A true value clears field highlights and messages as a new attempt starts; false
                // only hides the progress display.
                if (it) {
                    clearInputs()
                } else {
                    hideProgress()
                }
            }
        })

        viewModelSignIn.authResult.observe(viewLifecycleOwner, Observer { result ->
            result?.let { handleAuthResult(it) }
        })

        viewModelSignIn.fieldsEnabled.observe(viewLifecycleOwner, Observer {
            views.setButtonsEnabled(it)
        })
    }

    private fun openForgotPassword() {
        navigate(R.id.action_signInFragment_to_forgotPasswordFragment)
    }

    private fun navigateToMain() {
        // The activity is finished after MainActivity starts, so Back from the main screen does
        // not return to sign-in.
        activity?.startActivity<MainActivity>()
        activity?.finish()
        activity?.overridePendingTransition(
            R.anim.nav_default_enter_anim,
            R.anim.nav_default_exit_anim
        )
    }

    private fun updateEmail(text: String) {
        // Text is set only when it differs, so a value that came from the field's own edit is not
        // written back into it.
        if (text != views.emailField().text.toString())
            views.emailField().setText(text)
    }

    private fun updatePassword(text: String) {
        if (text != views.passwordField().text.toString())
            views.passwordField().setText(text)
    }

    private fun clearInputs() {
        clearFieldErrors()
        hideMessages()
        views.setEmailError(false)
        views.setPasswordError(false)
    }

    private fun handleAuthResult(result: SignInViewModel.AuthResult) {
        // On failure with a null error list nothing is shown.
        if (result.success) {
            loadingOverlay().hide()
            hideMessages()
            navigateToMain()
        } else {
            result.errors?.let {
                if (!handleKnownErrors(it)) {
                    showValidationErrors(it)
                }
            }
        }
    }

    private fun showValidationErrors(errors: List<FieldError>) {
        // Checks run in priority order: an empty list shows nothing, a no-internet error wins,
        // then the both-empty case. Otherwise only the first error is shown. For example,
        // [emailInvalid, passwordEmpty] shows just the invalid-email message and marks the email
        // field.
        if (errors.isEmpty()) return
        if (hasNoInternetError(errors)) return
        if (hasEmptyFieldsError(errors)) return
        showFieldError(resolveErrorMessage(errors[0]))
    }

    private fun hasNoInternetError(errors: List<FieldError>): Boolean {
        val noInternetError = errors.firstOrNull {
            it.code == ErrorCodes.NetworkErrorCodes.noInternet()
        }
        noInternetError?.let {
            showMessage(getString(R.string.no_internet_connection), views.rootView())
            return true
        }
        return false
    }

    private fun hasEmptyFieldsError(errors: List<FieldError>): Boolean {
        val emailIsEmpty = errors.firstOrNull {
            it.code == ValidationErrorCodes.emailEmpty()
        } != null
        val passwordIsEmpty = errors.firstOrNull {
            it.code == ValidationErrorCodes.passwordEmpty()
        } != null
        // Only both fields empty together gives the combined message. A single empty field returns
        // false and is handled as the first error.
        if (emailIsEmpty && passwordIsEmpty) {
            views.setEmailError(true)
            views.setPasswordError(true)
            showMessage(
                getString(R.string.error_email_and_password_are_empty),
                views.rootView()
            )
            return true
        }
        return false
    }

    private fun resolveErrorMessage(error: FieldError): FieldError {
        // Fills in a default text only when the error has no message, and it changes the passed
        // object in place. An unknown code leaves the message empty.
        if (error.message.isEmpty()) {
            error.message = when (error.code) {
                ValidationErrorCodes.emailEmpty() -> {
                    getString(R.string.error_email_is_empty)
                }
                ValidationErrorCodes.passwordEmpty() -> {
                    getString(R.string.error_password_is_empty)
                }
                ValidationErrorCodes.emailInvalid() -> {
                    getString(R.string.error_email_not_valid)
                }
                ValidationErrorCodes.passwordInvalid() -> {
                    getString(R.string.error_password_not_valid)
                }
                else -> {
                    ""
                }
            }
        }
        return error
    }

    private fun showFieldError(error: FieldError) {
        // A field other than email or password marks no input, but the message is still shown.
        when (error.field) {
            ValidationErrorCodes.emailField() -> {
                views.setEmailError(true)
            }
            ValidationErrorCodes.passwordField() -> {
                views.setPasswordError(true)
            }
        }
        showMessage(error.message, views.rootView())
    }
}
