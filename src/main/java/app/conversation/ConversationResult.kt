/*
 * Models the outcome of a conversation lookup as an error message, no data, or attribution values
 * such as media source, ad set and campaign.
 */
package app.conversation

sealed class ConversationResult {

    data class ConversationError(
        val error: String,
    ) : ConversationResult()

    object Empty : ConversationResult()

    data class ConversationValue(
        val isOrganic: Boolean,
        val mediaSource: String,
        val adSet: String,
        val campaign: String,
    ) : ConversationResult()
}
