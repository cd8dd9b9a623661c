/*
 * Immutable snapshot of a snackbar's visibility, texts and optional action.
 */
package app.theme4

data class SnackbarState(
    val show: Boolean,
    val message: String = "",
    val actionMessage: String = "",
    val action: (() -> Unit)? = null
) {
    companion object {
        val EMPTY = SnackbarState(false)
    }
}
