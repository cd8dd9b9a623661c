package account2

import errors.ErrorDispatcher
import token.TokenGateway
import token.TokenOperation

/**
 * Adds no members; it only gives reads their own TokenOperation subtype.
 */
abstract class ReadOperation(tokenGateway: TokenGateway, errorDispatcher: ErrorDispatcher) : TokenOperation(
    tokenGateway, errorDispatcher
)
