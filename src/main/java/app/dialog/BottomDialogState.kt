package app.dialog

/**
 * BottomDialogState data class represents the current state of the bottom dialog
 * @param show - shows if the dialog should be shown
 * @param dialogType - sets the type of dialog that has to be shown, default is CUSTOM
 * @param canClose - whether the dialog can be closed, default is true
 * @param title - the sheet's title, default is empty
 * @param description - the text under the title, default is empty
 * @param actionsMap - actions by key, default is empty
 * @param actionsMapWithParameters - actions by key, default is empty
 */
data class BottomDialogState(
    val show: Boolean,
    val dialogType: DialogType = DialogType.CUSTOM,
    val canClose: Boolean = true,
    val title: String = "",
    val description: String = "",
    val actionsMap: Map<String, () -> Unit> = emptyMap(),
    val actionsMapWithParameters: Map<String, (Any?) -> Unit> = emptyMap(),
)
