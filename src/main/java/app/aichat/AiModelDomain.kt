/*
 * Describes one AI model option by numeric id, title and default flag.
 */
package app.aichat

data class AiModelDomain(
    val id: Long,
    val title: String,
    val default: Boolean,
)
