/*
 * Declares an abstract token operation that loads message history: its Request says whether this
 * is the first load, and its Response carries the MessageHistory.
 */
package account2

import app.aichat.MessageHistory
import coroutine.request.RequestHandler
import errors.ErrorDispatcher
import token.TokenGateway
import token.TokenOperation

abstract class MessageHistoryOperation(tokenGateway: TokenGateway, errorDispatcher: ErrorDispatcher) : TokenOperation<MessageHistoryOperation.Request, MessageHistoryOperation.Response>(
    tokenGateway,
    errorDispatcher
) {
    data class Request(val isInitialRequest: Boolean) : RequestHandler.Request2
    data class Response(val messageHistory: MessageHistory) : RequestHandler.Result
}
