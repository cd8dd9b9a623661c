/*
 * Enumerates intents; each constant is serialized as the string in its SerialName, not as its
 * Kotlin name.
 */
package app.rest.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Intent {
    @SerialName("conversation:start")
    CONVERSATION_START,
    @SerialName("proactiveMessaging")
    PROACTIVE,
    
}
