/*
 * Casts the incoming request to an auto-connect request, fetches a cloaking decision from the
 * gateway and applies it. It mirrors CloakingFlowUseCase but defaults to off. Any result other
 * than success disables cloaking before an error or fallback result is returned.
 */
package cloaking.usecase

import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import coroutine.request.RequestHandler
import cloaking.CloakingGateway
import usecase.CloakingUseCaseBase

class CloakingStateUseCase(
    private val cloakingGateway: CloakingGateway
) : CloakingUseCaseBase() {
    override suspend fun execute(request: RequestHandler.Request2): AppResult<AuthFailure> {
        // This unchecked cast throws ClassCastException if execute receives any other Request2
        // type.
        val autoConnectRequest = request as AutoConnectRequest
        return executeCloaking(autoConnectRequest)
    }

    protected suspend fun executeCloaking(request: AutoConnectRequest): AppResult<AuthFailure> {
        return when (val result = cloakingGateway.getCloakingDecision()) {
            is Success -> {
                val enabled = result.data.enabled
                cloakingGateway.applyCloaking(enabled)
                createResult(AuthFailure())
            }
            is ErrorResult -> {
                // A failed lookup turns cloaking off, which is the opposite default from
                // CloakingFlowUseCase, and the gateway errors are passed to error.
                cloakingGateway.applyCloaking(false)
                error(
                    result.errors
                )
            }
            else -> {
                cloakingGateway.applyCloaking(false)
                fallback()
            }
        }
    }
}
