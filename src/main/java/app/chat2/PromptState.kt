package app.chat2

/**
 * Holds three PromptSetting values; being a data class, it compares by value and supports copy.
 */
data class PromptState(
    val security: PromptSetting,
    val content: PromptSetting,
    val daily: PromptSetting
)
