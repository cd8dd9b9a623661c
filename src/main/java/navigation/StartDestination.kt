package navigation

/** The AI chat screen that the chat tab opens on: the chat, or its premium offer. */
enum class StartDestination {
    CHAT,
    PREMIUM,
}
