package app.slots

import app.account.MyAccountGateway
import app.error.AutoConnectRequest
import app.error.ErrorDispatcher
import app.result2.AppResult
import app.result2.ErrorResult
import app.result2.Success
import app.token.TokenGateway
import app.usecase.BaseUseCase

class LoadAccountSlotsUseCase(
    tokenGateway: TokenGateway,
    private val errorDispatcher: ErrorDispatcher,
    private val myAccountGateway: MyAccountGateway,
) :
    BaseUseCase<AutoConnectRequest>(tokenGateway, errorDispatcher) {
    override suspend fun loadAccountSlots(request: AutoConnectRequest, token: String): AppResult {
        return myAccountGateway.fetchAccountSlots(token).let {
            when (it) {
                is Success -> {
                    val slotsInfo = it.value
                    // Saved before handleSuccess, so the stored slots info already matches what
                    // the caller receives.
                    myAccountGateway.saveSlotsInfo(slotsInfo)
                    handleSuccess(LoadedSlots(slotsInfo))
                }

                is ErrorResult -> {
                    // Errors go to the dispatcher first, then handleErrors builds the result for
                    // this request.
                    errorDispatcher.dispatch(it.errors)
                    handleErrors(it.errors)
                }
            }
        }
    }
}
