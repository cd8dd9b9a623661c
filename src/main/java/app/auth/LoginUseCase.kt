/*
 * Asks the account gateway for a token using the device id and model, submits that token when the
 * request succeeds, and otherwise returns the request's errors as a failure.
 */
package app.auth

import app.device2.DeviceUtils
import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.task.AccountGateway
import token.TokenGateway
import coroutine.request.RequestHandler

class LoginUseCase(
  private val accountGateway: AccountGateway,
  private val deviceUtilsProvider: DeviceUtils,
  private val tokenGateway: TokenGateway,
) : RequestHandler<AutoConnectRequest, AuthFailure>() {

  override suspend fun handle(request: AutoConnectRequest): AppResult<AuthFailure> {

    val id = deviceUtilsProvider.deviceId()
    val deviceModel = deviceUtilsProvider.deviceModel()
    val token = accountGateway.requestToken(id, deviceModel)

    // This runs before the token result is checked, so the user name is saved whether the request
    // succeeded or failed.
    tokenGateway.saveUserName("VALID")

    when (token) {
      is Success -> {
        accountGateway.submitToken(token.value.token)
      }

      is ErrorResult -> {
        // An error stops here, so no token is submitted.
        return failure(token.errors)
      }
    }
    return success(AuthFailure())
  }
}
