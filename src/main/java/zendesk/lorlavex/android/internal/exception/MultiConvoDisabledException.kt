package zendesk.lorlavex.android.internal.exception

/**
 * Thrown when a user tries to start a new conversation but multi conversations are not enabled.
 */
internal class MultiConvoDisabledException : Exception("Multi conversations is not enabled") {
    /**
     * Empty companion gives the class a Companion that extensions can target.
     */
    companion object
}
