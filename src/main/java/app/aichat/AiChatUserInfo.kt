/*
 * Pairs a user's uid with a flag for premium status.
 */
package app.aichat

data class AiChatUserInfo(
    val isPremium: Boolean,
    val uid: String
)
