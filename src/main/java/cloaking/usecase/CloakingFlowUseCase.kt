/*
 * Handles an auto-connect request by asking the gateway for a cloaking flow decision, applying
 * that decision and then wrapping the outcome in an AppResult. The decision is always fetched
 * before anything is applied. The request object is passed through but never read.
 */
package cloaking.usecase

import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import cloaking.CloakingGateway
import usecase.CloakingFlowUseCaseBase

class CloakingFlowUseCase(
    private val cloakingGateway: CloakingGateway
) : CloakingFlowUseCaseBase() {
    override suspend fun handle(request: AutoConnectRequest): AppResult<AuthFailure> = executeCloaking(request)

    protected suspend fun executeCloaking(request: AutoConnectRequest): AppResult<AuthFailure> {
        // On success, the enabled flag from the decision is applied, and a default AuthFailure is
        // wrapped by createResult.
        return when (val result = cloakingGateway.getCloakingFlowDecision()) {
            is Success -> {
                val enabled = result.value.enabled
                cloakingGateway.applyCloakingFlow(enabled)
                createResult(AuthFailure())
            }
            is ErrorResult -> {
                // When the decision cannot be fetched, the flow is still switched on before the
                // errors are handed to failure, so a failed lookup leaves cloaking flow enabled.
                cloakingGateway.applyCloakingFlow(true)
                failure(
                    result.errors
                )
            }
        }
    }
}
