package form

/**
 * State and callbacks rendered by [FormView].
 */
data class FormRendering(
    val state: StateFlowFactory = StateFlowFactory(),
    val fieldRenderings: List<FieldRendering> = emptyList(),
    val onFormCompleted: (List<Any?>) -> Unit = {},
    val onFormChanged: (List<Any?>) -> Unit = {},
    val onFormFocusChanged: (Boolean) -> Unit = {},
    val onFormDisplayedFieldsChanged: (FieldResponseEntry, String) -> Unit = { _, _ -> },
    val mapOfDisplayedForm: Map<String, FormSection> = HashMap(),
    val formId: String = "",
)
