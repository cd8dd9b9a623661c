/*
 * Holds three colour ints, each 0 by default, plus the field responses, which default to an empty
 * list.
 */
package form

data class FormResponseState(
    val textColor: Int = 0,
    val backgroundColor: Int = 0,
    val borderColor: Int = 0,
    val fieldResponses: List<FieldResponse> = emptyList()
)
