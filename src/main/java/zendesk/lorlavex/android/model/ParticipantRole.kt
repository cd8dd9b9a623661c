/*
 * Pairs each participant role with its wire string; unrecognised strings resolve to USER, never
 * null.
 */
package zendesk.lorlavex.android.model

enum class ParticipantRole(
    internal val value: String
) {
    USER("appUser"),
    BUSINESS("appMaker");

    companion object {
        fun fromValue(value: String): ParticipantRole = values().find { it.value == value } ?: USER
    }
}
