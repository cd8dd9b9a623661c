/*
 * Declares an abstract token operation that takes an AutoConnectRequest and yields a
 * SettingsResponse, whose payload for the request handler is an optional DefaultSettings.
 */
package app.user2

import app.error.AutoConnectRequest
import coroutine.request.RequestHandler
import errors.ErrorDispatcher
import token.TokenGateway
import token.TokenOperation

abstract class SettingsRequest(tokenGateway: TokenGateway, errorDispatcher: ErrorDispatcher) :
    TokenOperation<AutoConnectRequest, SettingsRequest.SettingsResponse>(tokenGateway, errorDispatcher) {

    /**
     * A null defaultSettings is allowed: two responses both holding null are equal, and each
     * hashes to 0.
     */
    class SettingsResponse(private val defaultSettings: DefaultSettings?) : RequestHandler.Result {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SettingsResponse) return false

            if (defaultSettings != other.defaultSettings) return false

            return true
        }

        override fun hashCode(): Int {
            return defaultSettings?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Response(defaultSettings=$defaultSettings)"
        }
    }


}
