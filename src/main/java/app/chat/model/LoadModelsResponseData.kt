/*
 * Parses the models list response and maps it to domain AiModelDomain objects, with equality
 * following the array content.
 */
package app.chat.model

import app.aichat.AiModelDomain
import com.google.gson.annotations.SerializedName

internal data class LoadModelsResponseData(
    @SerializedName("models") private val models: Array<AiModelResponseData>
) {

    /**
     * Keeps only id, title and default from each entry, so an empty models array yields an empty
     * result.
     */
    fun toModels() = models.map {
        AiModelDomain(it.id, it.title, it.default)
    }.toTypedArray()

    // Arrays are compared by content rather than by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LoadModelsResponseData

        return models.contentEquals(other.models)
    }

    override fun hashCode(): Int {
        return models.contentHashCode()
    }

}
