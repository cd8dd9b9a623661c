package app.auth

import app.error.AuthFailure
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.task.AccountGateway
import app.task.AccountRepository
import app.task.AuthRequest

/** Signs in with a store purchase (the server gives the account the purchase belongs to), then loads the account. */
class ReceiptSignInInteractor(
    private val accountGateway: AccountGateway,
    private val accountRepository: AccountRepository,
) : AuthRequest() {

    override suspend fun handle(request: Request): AppResult<AuthFailure> =
        when (val response = accountGateway.submitReceipt(request.token, request.productId)) {
            is ErrorResult -> failure(response.errors)
            is Success -> {
                accountRepository.completeSignIn(response.value)
                success(AuthFailure())
            }
        }
}
