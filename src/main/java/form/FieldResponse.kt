/*
 * Holds one answered field as a label paired with its response text.
 */
package form

data class FieldResponse(
    val label: String,
    val response: String,
)
