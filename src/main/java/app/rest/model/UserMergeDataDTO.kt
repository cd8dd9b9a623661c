/*
 * Serializable data pairing a survivingAppUser of type EventSink with a non-null reason string.
 */
package app.rest.model

import kotlinx.serialization.Serializable

@Serializable
data class UserMergeDataDTO(
    val survivingAppUser: EventSink,
    val reason: String
)
