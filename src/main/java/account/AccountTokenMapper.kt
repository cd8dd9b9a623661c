/*
 * Maps the auth-token response body to the domain AccountToken, passing a null token through
 * unchanged.
 */
package account

import model.AccountToken

internal fun AccountAuthTokenResponseData.toDomain(): AccountToken {
    return AccountToken(
        token = token
    )
}
