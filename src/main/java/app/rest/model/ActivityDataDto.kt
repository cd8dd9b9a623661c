package app.rest.model

/**
 * Data class representing activity data.
 * */
@kotlinx.serialization.Serializable
@kotlinx.serialization.SerialName("zendesk.lorlavex.android.internal.rest.model.ActivityDataDto")
data class ActivityDataDto(val type: String)
