/*
 * Holds a text field's error flag and its optional message.
 */
package app.theme4

data class TextFieldErrorState(
    val isError: Boolean,
    val errorMessage: String? = null
) {
    companion object {
        /**
         * No-error starting state, with errorMessage left null.
         */
        val Default = TextFieldErrorState(isError = false)
    }
}
