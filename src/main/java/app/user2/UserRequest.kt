/*
 * Mirrors SettingsRequest for users: an abstract token operation from AutoConnectRequest to a
 * UserResponse, which wraps an optional UserV2 as the handler's result.
 */
package app.user2

import app.error.AutoConnectRequest
import token.TokenGateway
import token.TokenOperation
import errors.ErrorDispatcher
import com.user.api.UserV2
import coroutine.request.RequestHandler

abstract class UserRequest(
    tokenGateway: TokenGateway,
    errorDispatcher: ErrorDispatcher
) : TokenOperation<AutoConnectRequest, UserRequest.UserResponse>(tokenGateway, errorDispatcher) {

    /**
     * Equality depends only on the wrapped user; a null user equals another null one and hashes to
     * 0.
     */
    class UserResponse(private val user: UserV2?):RequestHandler.Result {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UserResponse) return false

            if (user != other.user) return false

            return true
        }

        override fun hashCode(): Int {
            return user?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Response(user=$user)"
        }
    }

}
