/*
 * Converts remote response objects into app token models by copying their fields onto newly built
 * instances.
 */
package mapper

import slot.SlotUsageResponse
import app.task.AuthV3Response
import app.task.Token
import com.cyvilio.data.model.remote.response.LoginV3ResponseData

fun LoginV3ResponseData.toAuthToken() : AuthV3Response {
    val authV3Response = AuthV3Response()
    authV3Response.refreshToken = this.refreshToken
    authV3Response.accessToken = this.accessToken
    return authV3Response
}

/**
 * Wraps the slot usage token in a Token.
 */
fun SlotUsageResponse.toSlotData(): Token {
    return Token(token)
}
