package account2

import errors.ErrorDispatcher
import token.TokenGateway
import token.TokenOperation

/**
 * Adds no members; it only gives logout its own TokenOperation subtype.
 */
abstract class LogoutOperation(tokenGateway: TokenGateway, errorDispatcher: ErrorDispatcher) : TokenOperation(
    tokenGateway, errorDispatcher
)
