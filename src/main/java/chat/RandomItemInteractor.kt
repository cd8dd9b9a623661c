/*
 * Loads the selectable items for a chat, stores them and makes sure one is selected. execute
 * forwards to pickRandomItem. That method returns success, carrying an AuthFailure value, on every
 * path except a missing uid, and this includes a failed remote call.
 */
package chat

import account2.AiChatGateway
import account2.ReadOperation
import app.error.ApiError
import app.error.AuthFailure
import app.error.AutoConnectRequest
import app.result2.AppResult
import app.result2.Success
import coroutine.request.RequestHandler
import kotlinx.coroutines.flow.first
import token.TokenGateway
import errors.ErrorDispatcher

class RandomItemInteractor(
    private val gateway: AiChatGateway,
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher
) : ReadOperation(tokenGateway, errorDispatcher) {

    /**
     * Fetches the available models and stores them. If no model is selected yet,
     * selects the first default model, otherwise a random one.
     */
    suspend fun pickRandomItem(req: AutoConnectRequest, chatId: String): AppResult<AuthFailure> {
        // A missing uid is the only error result this method returns.
        val clientId = gateway.userInfoFlow().first()?.uid
            ?: return createError(listOf(ApiError(message = "clientId is null")))

        return when (val res = gateway.fetchItemsRemote(chatId, clientId)) {
            is Success -> {
                val options = res.value
                // An empty list returns at once, leaving the stored items and the selection
                // unchanged.
                if (options.isEmpty()) return createResult(AuthFailure())

                gateway.storeItems(options)

                // An existing selection is kept. Only when none is stored does it choose the first
                // item flagged default, or a random item if none is flagged.
                if (gateway.selectedItemFlow().first() == null) {
                    val selected = options.firstOrNull { it.default } ?: options.random()
                    gateway.saveSelected(selected)
                }

                createResult(AuthFailure())
            }
            else -> createResult(AuthFailure())
        }
    }

    override suspend fun execute(request: AutoConnectRequest, chatId: String): AppResult<AuthFailure> =
        pickRandomItem(request, chatId)
}
