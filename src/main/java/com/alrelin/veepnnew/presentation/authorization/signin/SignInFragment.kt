/*
 * Sign-in screen that binds its views through SignInViews, forwards edits and clicks to
 * SignInViewModel, and renders what the view model publishes. The view model is fetched and
 * observed in onCreate, before the views exist; observers tied to the fragment lifecycle deliver
 * only once started, after onCreateView has bound the views. A success state notifies the app
 * controller and replaces the activity with MainActivity. Failure errors go to the base
 * handleErrors first, then to a local priority chain. Launch arguments switch intro mode, close
 * visibility and back-button routing.
 */
package com.alrelin.veepnnew.presentation.authorization.signin

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alrelin.veepnnew.domain.global.ErrorCodes
import com.alrelin.veepnnew.domain.global.models.ErrorModel
import com.alrelin.veepnnew.domain.validation.ValidationErrors
import com.alrelin.veepnnew.onTextChanged
import com.alrelin.veepnnew.presentation.global.NavigationType
import com.alrelin.veepnnew.presentation.global.base.BaseFragment
import com.alrelin.veepnnew.presentation.main.MainActivity
import com.ralvidor.connect.R
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.startActivity

class SignInFragment : BaseFragment() {

    /**
     * Set from the "route_to_main" argument; when true, the back button starts MainActivity
     * instead of performing a normal back press.
     */
    private var routeToMain = false

    private val typeKey = "type"
    private val closeKey = "close"
    private val routeToMainKey = "route_to_main"

    private lateinit var viewModelSignIn: SignInViewModel
    /**
     * Holds the views bound in onCreateView, so any method touching them needs bind to have run
     * first.
     */
    private val formViews = SignInViews()

    /**
     * Only errors arriving without text get one. The four validation codes map to strings and any
     * other code gets empty text. The same model is mutated and returned.
     */
    private fun applyFieldError(error: ErrorModel): ErrorModel {
        if (error.text.isEmpty()) {
            error.text = when (error.code) {
                ValidationErrors.codes.emailEmpty() -> getString(R.string.error_email_is_empty)
                ValidationErrors.codes.passwordEmpty() -> getString(R.string.error_password_is_empty)
                ValidationErrors.codes.emailNotValid() -> getString(R.string.error_email_not_valid)
                ValidationErrors.codes.passwordNotValid() -> getString(R.string.error_password_not_valid)
                else -> ""
            }
        }
        return error
    }

    private fun setEmailText(text: String) {
        // Writing only when the text differs keeps the observer from overwriting the field the
        // user is typing in, whose own change listener already reports to the view model.
        if (text != formViews.emailField().text.toString()) formViews.emailField().setText(text)
    }

    private fun setPasswordText(text: String) {
        if (text != formViews.passwordField().text.toString()) formViews.passwordField().setText(text)
    }

    private fun showErrors(errors: List<ErrorModel>) {
        // The order sets priority: a connection error beats field errors, and both fields empty
        // beats a single field. Otherwise only the first error is shown. Example: [emailNotValid,
        // noInternet] shows only the no-internet snackbar.
        if (errors.isEmpty()) return
        if (showNoInternetError(errors)) return
        if (showEmptyFieldsError(errors)) return
        showFieldError(applyFieldError(errors[0]))
    }

    private fun showNoInternetError(errors: List<ErrorModel>): Boolean {
        if (errors.firstOrNull { it.code == ErrorCodes.connection.noInternet() } != null) {
            showErrorSnackbar(getString(R.string.no_internet_connection), formViews.rootView())
            return true
        }
        return false
    }

    private fun showEmptyFieldsError(errors: List<ErrorModel>): Boolean {
        val emailEmpty = errors.firstOrNull { it.code == ValidationErrors.codes.emailEmpty() } != null
        val passwordEmpty = errors.firstOrNull { it.code == ValidationErrors.codes.passwordEmpty() } != null
        // Both codes must be present. With only one, the chain falls through and shows errors[0],
        // which need not be that empty-field error.
        if (emailEmpty && passwordEmpty) {
            formViews.setEmailErrorVisible(true)
            formViews.setPasswordErrorVisible(true)
            showErrorSnackbar(getString(R.string.error_email_and_password_are_empty), formViews.rootView())
            return true
        }
        return false
    }

    private fun showFieldError(error: ErrorModel) {
        // A fieldName matching neither code marks no field but still shows the snackbar, even with
        // empty text.
        when (error.fieldName) {
            ValidationErrors.codes.emailField() -> {
                formViews.setEmailErrorVisible(true)
            }
            ValidationErrors.codes.passwordField() -> {
                formViews.setPasswordErrorVisible(true)
            }
        }
        showErrorSnackbar(error.text, formViews.rootView())
    }

    private fun handleState(state: SignInViewModel.SignInState) {
        if (state.isSuccess) {
            // The controller is told about the sign-in before the activity is replaced.
            appController().onSignedIn()
            hideCustomToast()
            navigateToMain()
        } else {
            state.errors?.let { error ->
                if (handleErrors(error).not()) {
                    showErrors(error)
                }
            }

        }
    }

    private fun observeViewModel() {
        Log.d("remember", "observeViewModel ${viewModelSignIn.email().value}")
        Log.d("remember", "observeViewModel")
        // The fields are filled with the current values in onViewCreated, once they are bound; the
        // observers then touch a field only when its text differs.
        // Control data change
        viewModelSignIn.email().observe(this, Observer {
            it?.apply { setEmailText(it) }
        })
        viewModelSignIn.password().observe(this, Observer {
            it?.apply { setPasswordText(it) }
        })
        // Control loading state
        viewModelSignIn.loading().observe(this, Observer {
            it?.apply {
                // Loading start shows the dialog and clears stale field marks; loading end only
                // hides the dialog.
                if (it) {
                    resetForm()
                } else {
                    hideLoadingDialog()
                }
            }
        })
        // Control state change
        viewModelSignIn.state().observe(this, Observer {
            it?.apply { handleState(this) }
        })
        // Control form enable/disable
        viewModelSignIn.formEnabled().observe(this, Observer {
            // The value is passed on with no null check, unlike the other observers.
            formViews.setFormEnabled(it)
        })
    }

    private fun navigateToMain() {
        // With no attached activity these calls do nothing.
        activity?.startActivity<MainActivity>()
        activity?.finish()
        // Called after finish so the given animations apply to this switch.
        activity?.overridePendingTransition(R.anim.nav_default_enter_anim, R.anim.nav_default_exit_anim)
    }

    private fun resetForm() {
        showLoadingDialog()
        hideCustomToast()
        formViews.setEmailErrorVisible(false)
        formViews.setPasswordErrorVisible(false)
    }

    private fun setupListeners() {
        with(formViews) {
            signUpButton().setOnClickListener {
                // Goes through the navigation graph action rather than starting a new activity.
                navigateToDestination(R.id.action_signInFragment_to_signUpFragment)
            }
            signInButton().setOnClickListener {
                viewModelSignIn.onSignInClick()
            }
            emailField().onTextChanged {
                viewModelSignIn.onEmailChanged(it)
            }
            passwordField().onTextChanged {
                viewModelSignIn.onPasswordChanged(it)
            }
            forgotPasswordButton().setOnClickListener {
                navigateToForgotPassword()
            }
            rememberMeCheckBox().setOnCheckedChangeListener { _, isChecked ->
                viewModelSignIn.onRememberMeChanged(isChecked)
            }
            backButton().setOnClickListener {
                // routeToMain comes from the arguments read in onViewCreated, so it is set before
                // any click can arrive.
                if (routeToMain) {
                    requireActivity().startActivity<MainActivity>()
                    requireActivity().finish()
                } else {
                    requireActivity().onBackPressed()
                }
            }
        }
    }

    private fun navigateToForgotPassword() {
        navigateToDestination(R.id.action_signInFragment_to_forgotPasswordFragment)
    }

// Fragment lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views are bound before listeners are attached and the root returned, since both read
        // from formViews.
        context?.let { formViews.bind(AnkoContext.create(it, this)) }
        setupListeners()
        return formViews.rootView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Refills the fields whenever the view is recreated, for example on return from the back
        // stack, because the observers write only on a difference.
        formViews.emailField().setText(viewModelSignIn.email().value)
        formViews.passwordField().setText(viewModelSignIn.password().value)
        // Control data from start types
        arguments?.let {
            if (it.containsKey(typeKey)) {
                // Only INTRO changes the form; other NavigationType values leave it as bound.
                when (it[typeKey] as NavigationType) {
                    NavigationType.INTRO -> {
                        formViews.showIntroMode()
                    }
                    else -> {
                    }
                }
            }
            if (it.containsKey(closeKey)) {
                val closeMode = it.getBoolean(closeKey)
                formViews.setCloseVisible(closeMode)
            }
            if (it.containsKey(routeToMainKey)) {
                routeToMain = it.getBoolean(routeToMainKey)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so its values outlive view recreation and configuration
        // changes.
        viewModelSignIn = ViewModelProviders.of(this).get(SignInViewModel::class.java)
        // Observers use the fragment itself as lifecycle owner, so they are registered once per
        // instance and survive view recreation.
        observeViewModel()
    }

    override fun onDestroyView() {
        // Hides the toast before the view is torn down so it does not outlive the screen.
        hideCustomToast()
        super.onDestroyView()
    }
}
