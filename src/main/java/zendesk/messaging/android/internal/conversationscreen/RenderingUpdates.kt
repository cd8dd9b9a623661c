/*
 * Builds update lambdas that turn a list of LtoScenario form fields into UI renderings: one
 * editable form and one read-only summary of responses. formRenderingUpdate maps each field
 * subtype to a matching FormElement, applying shared styling through a StateFlowFactory and
 * passing the caller's callbacks, display map and form id through unchanged. Each element's
 * onStateChanged returns an updated copy of its source field, not a changed original.
 * formResponseRenderingUpdate reduces every field to one identifier/value pair through
 * toFieldResponseState and pairs them with colors.
 */
package zendesk.messaging.android.internal.conversationscreen

import android.text.InputType
import lorlavex.LtoScenario
import form.FieldResponse
import form.FieldResponseEntry
import form.FieldState.MultiState
import form.FieldState.SimpleState
import form.FieldState.TextState
import form.FormElement
import form.FormOption
import form.FormRendering
import form.FormResponseHolder
import form.FormSection
import form.StateFlowFactory

internal object RenderingUpdates {

    /**
     * The returned lambda ignores the FormRendering it receives and builds a new one from these
     * arguments on every call, so earlier state is not carried over.
     */
    fun formRenderingUpdate(
        fields: List<LtoScenario>,
        onFormCompleted: (List<LtoScenario>) -> Unit,
        onFormFocusChanged: (Boolean) -> Unit,
        textColor: Int,
        showBorder: Boolean,
        onFormDisplayedFieldsChanged: (FieldResponseEntry, String) -> Unit,
        mapOfDisplayedForm: MutableMap<String, FormSection>,
        formId: String,
        backgroundColor: Int,
        borderColor: Int,
        fontSize: Int,
        fontWeight: Int,
        lineHeight: Int,
        paddingStart: Int,
        paddingTop: Int,
        paddingEnd: Int,
        optionTextColor: Int,
        showShadow: Boolean
    ): (FormRendering) -> FormRendering = {
        FormRendering(

            stateFlowFactory = StateFlowFactory(
                textColor = textColor,
                borderColor = borderColor,
                textSize = fontSize,
                fontWeight = fontWeight,
                lineHeight = lineHeight,
                backgroundColor = backgroundColor,
                paddingStart = paddingStart,
                paddingTop = paddingTop,
                paddingEnd = paddingEnd,
                showBorder = showBorder,
                showShadow = showShadow
            ),
            fields = fields.map { field ->
                when (field) {
                    is LtoScenario.Input -> FormElement.Text(
                        state = TextState(
                            value = field.value,
                            minSize = field.minSize,
                            maxSize = field.maxSize,
                            label = field.label,
                            identifier = field.id
                        ),
                        onStateChanged = { state ->
                            field.copy(
                                value = state.value.orEmpty()
                            )
                        },
                        // The requester name field capitalizes words and disables suggestions
                        inputType = if (field.name == DATA_CAPTURE_REQUESTER_NAME_FIELD_KEY) {
                            // Only the field whose name matches the requester-name key gets word
                            // capitalization and no suggestions.
                            InputType.TYPE_CLASS_TEXT or
                                InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        } else {
                            // Every other text field falls back to sentence capitalization with
                            // suggestions left on.
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        }
                    )

                    is LtoScenario.Choice -> FormElement.Simple(
                        state = SimpleState(
                            value = field.value,
                            label = field.label,
                            identifier = field.id
                        ),
                        onStateChanged = { state ->
                            field.copy(
                                value = state.value.orEmpty()
                            )
                        }
                    )

                    is LtoScenario.Select -> FormElement.Multi(
                        state = MultiState(
                            options = field.options.map {
                                // Available options and the initial selection are built the same
                                // way, so both carry optionTextColor and the option's id as
                                // identifier.
                                FormOption(
                                    identifier = it.id,
                                    value = it.value,
                                    textColor = optionTextColor
                                )
                            },
                            initialValue = field.selected.map {
                                // On change, selected identifiers are matched back against
                                // field.options by id, so the result follows the options' order
                                // and drops unknown ids; with options a, b, c and selection c, a
                                // the copy holds a, c.
                                FormOption(
                                    identifier = it.id,
                                    value = it.value,
                                    textColor = optionTextColor
                                )
                            },
                            label = field.label,
                            identifier = field.id
                        ),
                        onStateChanged = { multiState ->
                            field.copy(selected = field.options.filter { multiState.selectedOptions.map { it.identifier }.contains(it.id) })
                        }
                    )
                }
            },
            onFormCompleted = onFormCompleted,
            onFormFocusChanged = onFormFocusChanged,
            onFormDisplayedFieldsChanged = onFormDisplayedFieldsChanged,
            mapOfDisplayedForm = mapOfDisplayedForm,
            formId = formId
        )
    }

    /**
     * Starts from a fresh Builder each call, so the lambda's input holder is not used; the copy's
     * positional arguments go border color, background color, text color, then responses.
     */
    fun formResponseRenderingUpdate(
        fields: List<LtoScenario>,
        textColor: Int,
        backgroundColor: Int,
        borderColor: Int
    ): (FormResponseHolder) -> FormResponseHolder = {
        FormResponseHolder.Builder()
            .updateState { state ->
                state.copy(
                    borderColor,
                    backgroundColor,
                    textColor,
                    fields.map {
                        // Produces one response per field, in the same order as the fields list.
                        it.toFieldResponseState()
                    }
                )
            }.build()
    }

    /**
     * Compared with LtoScenario.name, not id, to pick the requester-name input type.
     */
    private const val DATA_CAPTURE_REQUESTER_NAME_FIELD_KEY = "dataCapture.systemField.requester.name"
}

/**
 * Select fields report only their first selected option's value, or an empty string when nothing
 * is selected.
 */
private fun LtoScenario.toFieldResponseState(): FieldResponse = FieldResponse(
    identifier = id,
    value = when (this) {
        is LtoScenario.Input -> value
        is LtoScenario.Choice -> value
        is LtoScenario.Select -> selected.firstOrNull()?.value.orEmpty()
    }
)
