/*
 * Looks up an agent type by exact enum name, returning null otherwise.
 */
package zendesk.lorlavex.android.model

enum class AgentType {
    AI;

    companion object {
        fun fromValue(value: String): AgentType? {
            return values().find { it.name == value }
        }
    }
}
