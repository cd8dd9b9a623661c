/*
 * Holds the user-info response as Gson parses it, and turns it into the domain AiChatUserInfo.
 */
package app.chat.model

import app.aichat.AiChatUserInfo
import com.google.gson.annotations.SerializedName

internal data class AiChatUserInfoResponseData(
    @SerializedName("isPremium") private val isPremium: Boolean,
    @SerializedName("userId") private val userId: String,
    @SerializedName("uid") private val uid: String
) {

    /**
     * Passes on only isPremium and uid, and userId is not carried over.
     */
    internal fun toUserInfo() = AiChatUserInfo(
        isPremium, uid
    )

}
