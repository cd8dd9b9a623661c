/*
 * Drives the TV sign-up form. Edits in the email and password fields are passed to
 * SignUpViewModel, the button calls signUp, and the view model's loading and status LiveData drive
 * the screen back. viewModelSignUp is lateinit, so initViewModel must run before the other
 * overrides use it. A successful status opens MainActivityTv in a fresh task. A failed one sends
 * its error list to handleCommonErrors first, then through network, empty-field and per-code
 * validation checks, where each check stops at its first match.
 */
package com.alrelin.veepnnew.tv.presentation.authorization.signup

import android.content.Intent
import android.util.Log
import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.alrelin.veepnnew.AppIds.ViewIds
import com.alrelin.veepnnew.domain.global.ErrorCodes.NetworkErrorCodes
import com.alrelin.veepnnew.domain.global.models.FieldError
import com.alrelin.veepnnew.domain.validation.errors.ValidationErrorCodes
import com.alrelin.veepnnew.tv.presentation.authorization.intro.IntroActivity
import com.alrelin.veepnnew.tv.presentation.authorization.signup.SignUpViewModel.SignUpStatus
import com.alrelin.veepnnew.tv.presentation.base.BaseFragment
import com.alrelin.veepnnew.tv.presentation.base.setOnTextChanged
import com.alrelin.veepnnew.tv.presentation.main.MainActivityTv
import com.ralvidor.connect.R

class SignUpFragment : BaseFragment() {

    /**
     * Set only in initViewModel; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModelSignUp: SignUpViewModel

    override fun getLayoutId(): Int =
        R.layout.fragment_sing_up

    override fun initViewModel() {
        super.initViewModel()
        viewModelSignUp =  viewModelFactory().get(
            this,
            SignUpViewModel::class.java
        )
    }

    override fun setupListeners() {
        super.setupListeners()

        requireView().findViewById<TextView>(ViewIds.backToIntroText)
            .setOnClickListener {
                onBackToIntro()
            }

        requireView().findViewById<Button>(ViewIds.signUpButton)
            .setOnClickListener { viewModelSignUp.signUp() }

        val emailET = requireView().findViewById<TextInputEditText>(ViewIds.emailInput)
        // Each edit forwards the new text, so the view model keeps the current field values rather
        // than the widget.
        emailET.setOnTextChanged { viewModelSignUp.onEmailChanged(it) }

        val passwordET= requireView().findViewById<TextInputEditText>(ViewIds.passwordInput)
        passwordET.setOnTextChanged {
            viewModelSignUp.onPasswordChanged(it)
        }
    }

    private fun onBackToIntro() {
        startActivity(
            Intent(
                requireContext(),
                IntroActivity::class.java
            )
        )
        // Finishes the host activity so pressing back on the intro screen does not reopen sign-up.
        requireActivity().finish()
    }

    override fun observeViewModel() {
        // Copies the view model's current values into the fields once, instead of observing them,
        // so held values reappear when the view is built again.
        requireView().findViewById<TextInputEditText>(ViewIds.emailInput)
            .setText(viewModelSignUp.email().value)

        requireView().findViewById<TextInputEditText>(ViewIds.passwordInput)
            .setText(viewModelSignUp.password().value)

        // True starts the loading state, false ends it.
        viewModelSignUp.loading().observe(this) { loading ->
            if (loading) {
                startLoading()
            } else {
                stopLoading()
            }
        }

        viewModelSignUp.signUpStatus().observe(this) { signUpStatus ->
            handleStatus(signUpStatus)
        }
    }

    private fun startLoading() {
        showLoadingIndicator()
        disableInputs()
    }

    private fun handleStatus(status: SignUpStatus) {
        Log.d(logTag(), "status = ${status.isSuccess()}")

        if (status.isSuccess()) {
            // Успешная регистрация
            context?.let {
                val intent = Intent(it, MainActivityTv::class.java)
                // NEW_TASK with CLEAR_TASK removes every activity of the current task, so back
                // from the main screen cannot return to sign-up.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                // The whole block is skipped when the fragment is detached and context is null.
                activity?.finish()
            }
        } else {
            // A failure with null errors shows nothing. When handleCommonErrors returns true, the
            // validation path is skipped.
            status.errors()?.let { errors ->
                if (!handleCommonErrors(errors)) {
                    handleValidationErrors(errors)
                }
            }
        }
    }

    /**
     * Обрабатывает ошибки валидации полей
     */
    private fun handleValidationErrors(errors: List<FieldError>) {
        // Checks run in priority order, and each returns after showing its message: no internet
        // beats both fields empty, which beats the first listed error.
        if (errors.isEmpty()) return

        // Проверяем, есть ли ошибка сети
        if (checkNoInternet(errors)) return

        // Проверяем пустые поля (email и password)
        if (checkEmptyFields(errors)) return

        // Показываем первую ошибку
        val error = errors[0]
        // Only errors[0] is shown; for example, [emailNotValid, passwordEmpty] shows the
        // email-not-valid text.
        showFieldError(resolveErrorMessage(error))
    }

    /**
     * Отображает ошибку поля
     */
    private fun showFieldError(fieldError: FieldError) {
        this.showError(fieldError.message())
    }

    /**
     * Преобразует коды ошибок в понятные сообщения, если message пустое
     */
    private fun resolveErrorMessage(fieldError: FieldError): FieldError {
        // A message supplied with the error is kept. Only an empty one is replaced by a localized
        // string chosen by code.
        if (fieldError.message().isEmpty()) {
            val message = when (fieldError.code()) {
                ValidationErrorCodes.emailEmpty() ->
                    getString(R.string.error_email_is_empty)
                ValidationErrorCodes.emailNotValid() ->
                    getString(R.string.error_email_not_valid)
                ValidationErrorCodes.passwordEmpty() ->
                    getString(R.string.error_password_is_empty)
                ValidationErrorCodes.passwordNotValid() ->
                    getString(R.string.error_password_not_valid)
                else -> ""
            }
            // Unknown codes get an empty message, which showFieldError still passes on to
            // showError.
            fieldError.updateMessage(message)
        }
        return fieldError
    }

    /**
     * Проверяет, пусты ли одновременно поля email и password
     */
    private fun checkEmptyFields(errors: List<FieldError>): Boolean {
        // Both codes must be present for the combined message; for example, only emailEmpty
        // returns false and leaves handleValidationErrors to show errors[0].
        val isEmailEmpty = errors.any { it.code() == ValidationErrorCodes.emailEmpty() }
        val isPasswordEmpty = errors.any { it.code() == ValidationErrorCodes.passwordEmpty() }

        if (isEmailEmpty && isPasswordEmpty) {
            val msg = getString(R.string.error_email_and_password_are_empty)
            showError(msg)
            return true
        }

        return false
    }

    /**
     * Проверяет наличие ошибки сети
     */
    private fun checkNoInternet(errors: List<FieldError>): Boolean {
        // A no-internet code anywhere in the list wins, even when field errors come before it.
        if (errors.any { it.code() == NetworkErrorCodes.noInternetConnection() }) {
            val msg = getString(R.string.no_internet_connection)
            showError(msg)
            return true
        }
        return false
    }
}
