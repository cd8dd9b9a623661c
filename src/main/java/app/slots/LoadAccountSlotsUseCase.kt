package app.slots

import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import errors.ErrorDispatcher
import gateway.AccountGateway
import model.AccountInfo
import token.TokenGateway
import token.TokenOperation

class LoadAccountSlotsUseCase(
    tokenGateway: TokenGateway,
    private val errorDispatcher: ErrorDispatcher,
    private val myAccountGateway: AccountGateway,
) :
    TokenOperation<AutoConnectRequest, AccountInfo>(tokenGateway, errorDispatcher) {
    override suspend fun execute(request: AutoConnectRequest, token: String): AppResult<AccountInfo> {
        return myAccountGateway.fetchSlotInfo(token).let {
            when (it) {
                is Success -> {
                    val slotsInfo = it.value
                    // Saved before success, so the stored slots info already matches what
                    // the caller receives.
                    myAccountGateway.saveAccountToken(slotsInfo)
                    success(slotsInfo)
                }

                // The errors go to the dispatcher with the result (TokenOperation).
                is ErrorResult -> failure(it.errors)
            }
        }
    }
}
