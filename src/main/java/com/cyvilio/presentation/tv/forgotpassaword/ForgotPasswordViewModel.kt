/*
 * Holds the typed email and runs the reset request, reporting each outcome as a
 * ForgotPasswordStatus on a replaying shared flow. resetPassword shows progress, logs the click,
 * reads the current email and launches requestReset. The use case result is routed to a success
 * handler or a failure handler. Each handler hides progress, sends analytics and emits one status.
 * The screen-shown events are sent once, when the view model is constructed.
 */
package com.cyvilio.presentation.tv.forgotpassaword

import analytics.AnalyticsProvider
import androidx.lifecycle.viewModelScope
import app.auth.EmailLookupUseCase
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import app.errors.ErrorMapper
import org.koin.core.component.KoinComponent
import app.error.ApiError
import app.error.AuthFailure
import app.error.onSuccessOrFailure
import app.base.BaseViewModel

class ForgotPasswordViewModel(
    private val forgotPasswordInteractor: EmailLookupUseCase,
) : BaseViewModel(), KoinComponent {

    private val emailState: MutableStateFlow<String> = MutableStateFlow("")
    /**
     * With replay 1 and DROP_OLDEST, tryEmit never fails. Only the newest status is kept, and it
     * is replayed to any collector that subscribes later.
     */
    private val statusFlow: MutableSharedFlow<ForgotPasswordStatus> = MutableSharedFlow(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    init {
        trackScreenShown()
    }

    private suspend fun requestReset(email: String) {
        // await suspends until the use case finishes. onSuccessOrFailure then calls exactly one of
        // the two handlers.
        forgotPasswordInteractor.execute(
            EmailLookupUseCase.Request(email)
        ).await()
            .onSuccessOrFailure(::onResetSucceeded, ::onResetFailed)
    }

    /**
     * The success value is not used; the emitted status carries success true and null errors.
     */
    private fun onResetSucceeded(success: AuthFailure) {
        hideProgress()
        trackResetSucceeded()
        statusFlow.tryEmit(ForgotPasswordStatus(true, null))
    }

    private fun onResetFailed(errors: List<ApiError>) {
        hideProgress()
        // Only the first error is mapped for analytics; the full list goes to the UI.
        trackResetFailed(ErrorMapper.mapErrorToMessage(errors[0]))
        statusFlow.tryEmit(ForgotPasswordStatus(false, errors))
    }

    private fun trackResetClicked() {
        themeRepository.tracker().trackEvent("Reset button clicked", *arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.tracker().trackEvent("reset_password_clicked", *arrayOf(AnalyticsProvider.KINESIS))
    }

    /**
     * reason.first is sent as the failure reason to both providers, and reason.second only as the
     * type to the second one.
     */
    private fun trackResetFailed(reason: Pair<String, String>) {
        themeRepository.tracker().trackWithProperty(
            "Reset failed", "reason", reason.first, *arrayOf(AnalyticsProvider.AMPLITUDE)
        )
        themeRepository.tracker()
            .trackEventWithProperties(
                "reset_password_failed",
                mapOf(
                    "event_properties__failed_reason" to reason.first,
                    "event_properties__failed_type" to reason.second
                ),
                *arrayOf(AnalyticsProvider.KINESIS)
            )
    }

    private fun trackResetSucceeded() {
        themeRepository.tracker().trackEvent("Reset succeeded", *arrayOf(AnalyticsProvider.AMPLITUDE))
    }

    private fun trackScreenShown() {
        themeRepository.tracker().trackEvent("Reset screen shown", *arrayOf(AnalyticsProvider.AMPLITUDE))
        themeRepository.tracker().trackEvent("reset_password_screen_shown", *arrayOf(AnalyticsProvider.KINESIS))
    }

    fun resetPassword() {
        showProgress()
        trackResetClicked()
        // The email is read before launching, so the request uses the value at click time, not
        // text typed afterwards.
        val email = emailState.value
        viewModelScope.launch(scopeContext) {
            requestReset(email)
        }
    }

    fun observeStatus(): SharedFlow<ForgotPasswordStatus> = statusFlow
    fun setEmail(email: String) {
        this.emailState.value = email
    }

    data class ForgotPasswordStatus(
        val success: Boolean,
        val errors: List<ApiError>?,
    )
}
