/*
 * Renders a form as a column of field views that are added one at a time. Each render call drops
 * the old views and values, then either shows the first field or, when the displayed-form map
 * holds entries under formId and the state is not initialized, restores the fields recorded there.
 * Every added field sets its keyboard action and the shared button to add and focus the next field
 * once all shown fields validate. The last field turns the button into submit, which passes a copy
 * of the collected values to onFormCompleted. formFieldViews and formValues are the state shared
 * by all field callbacks.
 */
package form

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import theme.ThemeAttrs
import coroutine.request.AvatarDefaults
import coroutine.request.CancelFlowNavigator
import coroutine.request.ConversationHeaderIds
import coroutine.request.ConversationHeaderLayout
import coroutine.request.Renderable
import util.ColorUtils
import util.ItemState
import zendesk.core.ui.android.internal.xml.postDelayRequestFocusByAccessibilityEventWhenAccessibilityRunning
import zendesk.ui.android.common.button.ButtonView

/**
 * Shows the fields of a form one after another, with a progress label and a button to advance or submit.
 */
@SuppressLint("ViewConstructor")
internal class FormView constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr, defStyleRes), Renderable<FormRendering> {
    private val fieldsContainer: LinearLayout
    private val summaryView: TextView

    private val buttonView: ButtonView
    private val buttonContainer: LinearLayout
    /**
     * Views of the fields shown so far, in the order they were added; list position is used as the
     * field index, so positions match indices only when fields are added in increasing index order
     * from 0.
     */
    private val formFieldViews = mutableListOf<FormFieldView>()
    /**
     * One slot per entry of fieldRenderings, seeded on each render and overwritten in place by
     * field callbacks; onFormChanged receives this live list rather than a copy.
     */
    private val formValues = mutableListOf<Any?>()

    private var renderingState: FormRendering = FormRendering()
    /**
     * Read from a resource in getTheFormBorderAlpha and applied to the container fill colour on
     * each render.
     */
    private var cornerAlpha: Float = 0f

    init {
        inflate(context, ConversationHeaderLayout.formLayout, this)

        fieldsContainer = findViewById(ConversationHeaderIds.fieldsContainer)
        buttonView = findViewById(ConversationHeaderIds.submitButton)
        buttonContainer = findViewById(ConversationHeaderIds.formContainer)
        summaryView = findViewById(ConversationHeaderIds.progressLabel)
    }

    private companion object

    override fun render(renderingUpdate: (FormRendering) -> FormRendering) {
        // The update receives the previous rendering, so callers change only what they need; every
        // later step reads renderingState.
        renderingState = renderingUpdate(renderingState)

        // The button starts in its advance state with the next label; setupFieldActions later sets
        // its click handler, and onLastField can switch it to submit.
        buttonView.render { formButtonRendering ->
            formButtonRendering.toBuilder()
                .updateState {
                    it.copy(
                        text = resources.getString(CancelFlowNavigator.nextLabel),
                        isEnabled = renderingState.state.showErrors(),
                        iconPadding = renderingState.state.buttonPadding(),
                        backgroundColor = renderingState.state.backgroundColor(),
                        textColor = renderingState.state.labelColor()
                    )
                }
                .build()
        }

        // Must run before the background is set, because it fills the cornerAlpha that the fill
        // colour uses.
        getTheFormBorderAlpha()

        ItemState.setBackground(
            buttonContainer,
            fillColor = ColorUtils.adjustAlpha(
                ColorUtils.resolveColorAttr(context, ThemeAttrs.formBorderColor),
                cornerAlpha,
            ),
            cornerRadius = renderingState.state.cornerRadius()
        )

        // Stale views are dropped here so that renderFieldAt's position check does not mistake
        // them for fields already shown.
        fieldsContainer.removeAllViews()
        formFieldViews.clear()
        formValues.clear()

        // Gives formValues one slot per field rendering so callbacks can assign by index; for
        // example, three renderings give three slots.
        formValues.addAll(renderingState.fieldRenderings.map { it.initialValue })

        setFocusOnLastField()
    }

    private fun setFocusOnLastField() {
        // True only when the map has a section under this formId and that section holds at least
        // one field entry.
        val hasValidForm =
            renderingState.mapOfDisplayedForm[renderingState.formId]?.fieldEntries?.isNotEmpty() == true

        // On the restore path, the recorded fields are re-created with their entries; otherwise
        // only the first field is shown, and nothing is added when there are no field renderings.
        if (hasValidForm && !renderingState.state.isInitialized()) {
            refreshFields()
        } else {
            renderFieldAt(0, fieldCount = renderingState.fieldRenderings.size)
        }

        // On either path, the first field's question label is asked for accessibility focus with a
        // 500 delay; when there are no fields, nothing is requested.
        formFieldViews.firstOrNull()
            ?.findViewById<TextView>(ConversationHeaderIds.questionLabel)
            ?.let { questionLabel ->
                questionLabel.postDelayRequestFocusByAccessibilityEventWhenAccessibilityRunning(context, 500)
            }
    }

    /**
     * Returns early when a view already sits at that list position or the index is past the last
     * field, so repeated advances add no duplicates and advancing from the last field stops here;
     * with fieldCount 3, for example, index 3 returns at once.
     */
    private fun renderFieldAt(index: Int, responseEntry: FieldResponseEntry? = null, fieldCount: Int) {
        if (formFieldViews.getOrNull(index) != null || index >= fieldCount
        ) {
            return
        }

        // For example, fieldCount 3 makes index 2 the last field.
        val isLastField = index == fieldCount - 1
        val formFieldView = FormFieldView(context)

        // Each FieldRenderingFactory step takes the previous step's result, so the rendering
        // gathers style, callbacks, the restored entry and the advance action in this order.
        formFieldView.render { fieldRendering ->
            val originalFieldRendering =
                FieldRenderingFactory.createFieldRendering(renderingState.fieldRenderings[index], index, renderingState.formId, renderingState.onFormDisplayedFieldsChanged)

            val fieldRenderingWithStatusBorderColor = FieldRenderingFactory.applyStyle(
                fieldRendering = originalFieldRendering,
                statusBackgroundColor = renderingState.state.backgroundColor(),
                statusTextColor = renderingState.state.textColor(),
                statusPadding = renderingState.state.fieldPadding(),
                statusRadius = renderingState.state.fieldRadius(),
                statusTopBottomPadding = renderingState.state.fieldSpacing(),
                statusBorderColor = renderingState.state.fieldStroke(),
            )

            // storeFieldValue writes the slot and then notifies onFormChanged.
            val fieldRenderingWithOnFieldChanged = FieldRenderingFactory.onValueChanged(
                fieldRendering = fieldRenderingWithStatusBorderColor,
                index = index,
                onFormChanged = renderingState.onFormDisplayedFieldsChanged,
                formId = renderingState.formId,
                storeFieldValue(index)
            )

            // Responses of this field move the focus on to the next field.
            val fieldRenderingWithOnFieldResponsesChanged =
                FieldRenderingFactory.onResponsesChanged(
                    fieldRendering = fieldRenderingWithOnFieldChanged,
                    onResponsesChanged = onFieldResponsesChanged(index + 1)
                )

            val fieldRenderingWithOnFormFocusChanged = FieldRenderingFactory.onFocusChanged(
                fieldRendering = fieldRenderingWithOnFieldResponsesChanged,
                onFormFocusChanged = renderingState.onFormFocusChanged
            )

            // storeValue writes the slot without calling onFormChanged.
            val fieldRenderingWithResponses = FieldRenderingFactory.withFieldEntry(
                fieldRendering = fieldRenderingWithOnFormFocusChanged,
                responseEntry = responseEntry,
                storeValue(index)
            )

            // On the last field, index + 1 equals fieldCount, so the nested renderFieldAt returns
            // and there is no view to focus; only the clearFocus has an effect. On other fields,
            // the next field is created and focused.
            val resetFocus: () -> Unit = {
                if (isLastField) {
                    formFieldViews.getOrNull(index)?.clearFocus()
                }

                invokeAndFocus(index + 1) {
                    renderFieldAt(index + 1, fieldCount = fieldCount)
                }
            }

            FieldRenderingFactory.withAdvance(
                fieldRendering = fieldRenderingWithResponses,
                onAdvance = resetFocus
            )
        }

        // The view is added before setupFieldActions and onLastField run, because both look it up
        // by this position.
        formFieldViews.add(formFieldView)

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.bottomMargin =
            resources.getDimensionPixelSize(AvatarDefaults.fieldMargin)
        fieldsContainer.addView(formFieldView, params)

        // Advancing from this field targets index + 1 and passes this field's responseEntry, so
        // notifyFieldDisplayed can tell whether this field was restored.
        setupFieldActions(index) { onFieldChanged(index + 1, responseEntry, fieldCount) }

        // Runs after setupFieldActions so that, on the last field, the submit handler and label
        // are set after the advance handler.
        onLastField(isLastField)
        updateProgressText(index, fieldCount)
    }

    /**
     * Returns a callback that ignores the responses list and focuses the view at index if that
     * view has been rendered.
     */
    private fun onFieldResponsesChanged(index: Int): (List<Any?>) -> Unit = {
        formFieldViews.getOrNull(index)?.let { fieldView ->
            focusField(fieldView)
        }
    }

    /**
     * Indexing is valid because formValues holds one slot per field rendering.
     */
    private fun storeFieldValue(index: Int): (Any?) -> Unit {
        return { value ->
            formValues[index] = value
            renderingState.onFormChanged(formValues)
        }
    }

    private fun storeValue(index: Int): (Any?) -> Unit {
        return { value ->
            formValues[index] = value
        }
    }

    /**
     * Gives the field's text input a Next action unless its inputType equals
     * TYPE_TEXT_VARIATION_FILTER; pressing Next advances only when every shown field validates.
     * The listener returns false, so the system still handles the action itself.
     */
    private fun setupFieldActions(index: Int, onFinish: () -> Unit) {
        val fieldInput =
            formFieldViews.getOrNull(index)?.findViewById<EditText>(ConversationHeaderIds.questionField)
        val inputType = fieldInput?.inputType
        if (fieldInput != null && inputType != InputType.TYPE_TEXT_VARIATION_FILTER) {
            fieldInput.imeOptions = EditorInfo.IME_ACTION_NEXT
            fieldInput.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT && allFieldsValid()) {
                    onFinish()
                }
                false
            }
        }

        buttonRendering(onFinish)
    }

    /**
     * On click, the button advances when all shown fields validate and then focuses the last view
     * in the list, which is the newly added field when onFinish added one, or the current field
     * otherwise.
     */
    private fun buttonRendering(onFinish: () -> Unit) {
        buttonView.render { otherButtonRendering ->
            otherButtonRendering.toBuilder()
                .onClick {
                    if (allFieldsValid()) {
                        onFinish()
                    }

                    focusField(formFieldViews.last())
                }
                .build()
        }
    }

    /**
     * Re-creates each field recorded under the current formId in the map's iteration order,
     * passing its saved entry. Every view is then validated, and the results are discarded.
     */
    private fun refreshFields() {
        renderingState.mapOfDisplayedForm.entries.forEach { entry ->
            val formSection = entry.value
            if (formSection.formId == renderingState.formId) {
                formSection.fieldEntries.entries.forEach { fieldResponseEntry ->
                    renderFieldAt(
                        index = fieldResponseEntry.value.index,
                        responseEntry = fieldResponseEntry.value,
                        fieldCount = renderingState.fieldRenderings.size
                    )
                }
            }
        }

        formFieldViews.forEach { it.validate() }
    }

    /**
     * Shows a one-based position; for example, index 1 of 4 fields passes 2 and 4 to the format
     * string, in the state's text colour at 65% alpha.
     */
    private fun updateProgressText(index: Int, fieldCount: Int) {
        summaryView.setTextColor(ColorUtils.adjustAlpha(renderingState.state.textColor(), 0.65f))
        summaryView.text = resources.getString(
            CancelFlowNavigator.progressText,
            index + 1,
            fieldCount,
        )
    }

    /**
     * Renders and focuses the field at index, then reports it as displayed if the field being left
     * had no restored entry.
     */
    private fun onFieldChanged(index: Int, responseEntry: FieldResponseEntry?, fieldCount: Int) {
        invokeAndFocus(index) { renderFieldAt(index, fieldCount = fieldCount) }

        notifyFieldDisplayed(responseEntry, index, renderingState.formId)
    }

    private fun notifyFieldDisplayed(
        responseEntry: FieldResponseEntry?,
        index: Int,
        formId: String
    ) {
        // The entry passed in is the one the previous field was rendered with; only when that
        // entry is null is a new FieldResponseEntry built from this index reported to
        // onFormDisplayedFieldsChanged.
        if (responseEntry == null) {
            val fieldResponseEntry = FieldResponseEntry(index)
            renderingState.onFormDisplayedFieldsChanged(fieldResponseEntry, formId)
        }
    }

    /**
     * Applies only to the last field. On click, if all fields validate, onFormCompleted receives a
     * copy of formValues and every field loses focus; if not, and showErrors() is false, focus
     * moves to the first field whose validate() returns false.
     */
    private fun onLastField(isLastField: Boolean) {
        if (isLastField) {
            buttonView.render { buttonRendering ->
                buttonRendering.toBuilder()
                    .onClick {
                        if (allFieldsValid()) {
                            renderingState.onFormCompleted(formValues.toList())

                            for (formFieldView in formFieldViews) {
                                formFieldView.clearFocus()
                            }
                        } else if (!renderingState.state.showErrors()) {
                            focusField(formFieldViews.first { !it.validate() })
                        }
                    }.updateState {
                        it.copy(
                            isEnabled = renderingState.state.showErrors(),
                            text = resources.getString(CancelFlowNavigator.submitLabel)
                        )
                    }
                    .build()
            }

            val lastFieldInput =
                formFieldViews.last().findViewById<EditText>(ConversationHeaderIds.questionField)
            // The Send action triggers the button's click, so the keyboard and the button submit
            // the same way; returning true consumes the action.
            lastFieldInput.imeOptions = EditorInfo.IME_ACTION_SEND
            lastFieldInput.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    buttonView.performClick()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        }
    }

    /**
     * filter runs validate() on every view instead of stopping at the first failure. For example,
     * three views with the second failing leave two, so containsAll is false; with no views the
     * result is true.
     */
    private fun allFieldsValid(): Boolean {
        return formFieldViews.filter { it.validate() }.containsAll(formFieldViews)
    }

    /**
     * Runs the callback first, so a view it creates at index exists before the focus lookup.
     */
    private fun invokeAndFocus(index: Int, onFieldNext: () -> Unit) {
        onFieldNext()
        formFieldViews.getOrNull(index)?.let { fieldView ->
            focusField(fieldView)
        }
    }

    /**
     * Does nothing if the view has no input with the question field id.
     */
    private fun focusField(fieldView: FormFieldView) {
        fieldView
            .findViewById<EditText>(ConversationHeaderIds.questionField)
            ?.let(ItemState::requestFocus)
    }

    /**
     * Resolves references in the resource and reads its data as a float into cornerAlpha.
     */
    private fun getTheFormBorderAlpha() {
        val value = TypedValue()

        resources.getValue(AvatarDefaults.formBorderAlpha, value, true)
        cornerAlpha = value.float
    }
}
