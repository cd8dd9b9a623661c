/*
 * Holds one AI model entry parsed by Gson, where each property takes its JSON key from
 * SerializedName, so renaming a property keeps the wire format.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

data class AiModelResponseData(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,
    @SerializedName("hint") val hint: String,
    @SerializedName("version") val version: String,
    @SerializedName("model") val model: String,
    @SerializedName("premium_only") val premiumOnLy: Boolean,
    @SerializedName("default") val default: Boolean
)
