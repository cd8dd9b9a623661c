package cloaking.usecase

import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import coroutine.request.RequestHandler
import cloaking.CloakingGateway
import usecase.CloakingFlowUseCaseBase

class CloakingFlowUseCase(
    private val cloakingGateway: CloakingGateway
) : CloakingFlowUseCaseBase() {
    override suspend fun execute(request: RequestHandler.Request2): AppResult {
        // Any request other than AutoConnectRequest throws ClassCastException here.
        val autoConnectRequest = request as AutoConnectRequest
        return executeCloaking(autoConnectRequest)
    }

    protected suspend fun executeCloaking(request: AutoConnectRequest): AppResult {
        return when (val result = cloakingGateway.getCloakingFlowDecision()) {
            is Success -> {
                val enabled = result.data.enabled
                cloakingGateway.applyCloakingFlow(enabled)
                // Even on success the result carries an AuthFailure, after the flow is applied.
                createResult(AuthFailure())
            }
            is ErrorResult -> {
                // An error or unknown result enables the flow, the opposite of
                // CloakingStateUseCase.
                cloakingGateway.applyCloakingFlow(true)
                error(
                    result.errors
                )
            }
            else -> {
                cloakingGateway.applyCloakingFlow(true)
                fallback()
            }
        }
    }
}
