/*
 * Holds one dialog's contents as an immutable value: whether it shows, its type, texts, optional
 * data and action maps, and its positive, negative, dismiss and return handlers.
 */
package app.dialog

import kotlin.collections.emptyMap

data class DialogState(
    val show: Boolean,
    val dialogType: DialogType = DialogType.CUSTOM,
    val title: String = "",
    val message: String = "",
    val dataMap: Map<*, *>? = null,
    val positiveButtonText:String ="",
    val negativeTextButton:String ="",
    val canClose:Boolean = true,
    val actionsMap: Map<*, *> = emptyMap<Map<*, *>, Map<*, *>>(),
    val onPositiveAction: () -> Unit = {},
    val onNegativeAction: (()->Unit)? = null,
    val onDismissAction: () -> Unit = {},
    val onReturnAction: ((Any?) -> Unit)? = null
) {
    companion object {
        /**
         * Gives a hidden state with every other field at its default: a custom dialog with empty
         * texts and no-op positive and dismiss handlers.
         */
        fun createDefault() = DialogState(
            show = false
        )
    }
}
