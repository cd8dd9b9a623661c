/*
 * Shows a row of single-character code cells separated by flexible spacers and treats their joined
 * text as one code. Input passes through an upper-casing filter and a letters-and-digits filter,
 * typing moves focus forward, delete clears a cell and moves back, and a complete code hides the
 * keyboard, may clear focus and is reported to OnTextChangeListener. Cells exist only after
 * onFinishInflate or setInviteCodeInitial has run rebuildEditTexts; inviteCode, hideKeyboard and
 * the focus helpers read them from editTexts by index. The updatingCode flag lets a full code
 * pasted into one cell be spread over all cells without the watchers reacting to those writes.
 */
package com.core.ui.customeview.maskcode

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Selection
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import java.util.regex.Pattern
import com.ralvidor.connect.R

class KMaskedCodeLinearLayout : LinearLayout {

    private var onTextChangeListener: OnTextChangeListener? = null
    /**
     * True only while afterTextChanged spreads a pasted code, so every watcher callback fired by
     * those writes returns at once.
     */
    private var updatingCode = false
    /**
     * Set by a delete key press and reset by any other key that reaches the end of onEditTextKey.
     */
    private var deleteKeyPressed: Boolean = false
    /**
     * When true, a completed code and the end-call key remove focus from all children.
     */
    private var needClearFocus: Boolean = true
    /**
     * Delay before focus moves back after delete; with the default 0 the move is still posted to a
     * later pass of the message loop.
     */
    private var delayDeleteMillis: Long = 0
    /**
     * Receives focus on a DPAD_UP key; null means no extra focus request.
     */
    private var upFocusView: View? = null

    private val hint: CharSequence = " "
    /**
     * The whole input must match, so a single typed "7" passes while a paste of "12-3" is dropped
     * entirely.
     */
    private val allowedSymbolsMask = "[a-zA-Z0-9]+"
    private val allowedSymbolsPattern: Pattern = Pattern.compile(allowedSymbolsMask)

    private val DEFAULT_LENGTH = 6
    /**
     * Only the keyboard type; filterInput still lets letters through from keyboards that can send
     * them.
     */
    private val DEFAULT_INPUT_TYPE = InputType.TYPE_CLASS_NUMBER

    /**
     * With 6 cells the layout holds 11 children: 6 cells and 5 spacers.
     */
    private val codeLength = DEFAULT_LENGTH

    /**
     * Keyed by cell index 0 to codeLength - 1, the same index stored in each cell's tag.
     */
    private val editTexts = SparseArray<EditText>()
    /**
     * Each created cell takes the next id, so rebuilding gives new ids (10000 to 10005 first, then
     * 10006 onward); getEditTextId returns the current ones.
     */
    private var nextViewId = 10000

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)


    @SuppressLint("ClickableViewAccessibility")
    private fun createEditText(index: Int, text: String?): EditText {
        val theme = ContextThemeWrapper(context, R.style.TextAppearanceMaskedField)
        val editText = ImeDoneEditText(theme, null, 0)
        editText.id = nextViewId++
        editText.setBackgroundResource(R.drawable.selector_edit_text)
        // Initial text is applied only when it is exactly one character.
        if (!TextUtils.isEmpty(text) && text != null && text.length == 1) {
            editText.setText(text)
        }
        editText.setHint(hint)
        editText.tag = index

        // The code_cell_margin size is used as both side margins and the code_cell_width size as
        // the cell width; the names editWidth and editHeight do not match these roles.
        val editWidth = context.resources.getDimensionPixelSize(R.dimen.code_cell_margin)
        val editHeight = context.resources.getDimensionPixelSize(R.dimen.code_cell_width)

        val layoutParams = LinearLayout.LayoutParams(editHeight, LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(editWidth, 0, editWidth, 0)
        editText.layoutParams = layoutParams


        editText.isCursorVisible = false
        editText.isLongClickable = false
        editText.typeface = Typeface.MONOSPACE
        editText.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            onEditTextFocusChange(v, hasFocus)
        }

        // The two filters are appended after any existing ones and run in order, so "a" becomes
        // "A" before filterInput checks it.
        val filters: Array<InputFilter> = editText.getFilters()
        val newFilters: Array<InputFilter?> = arrayOfNulls(filters.size + 2)
        System.arraycopy(filters, 0, newFilters, 0, filters.size)
        newFilters[filters.size] = InputFilter.AllCaps()
        newFilters[filters.size + 1] = InputFilter { source, start, end, dest, dstart, dend ->
            filterInput(source, start, end, dest, dstart, dend)
        }
        editText.inputType = DEFAULT_INPUT_TYPE
        editText.setFilters(newFilters)
        editText.setOnKeyListener { view, keyCode, event ->
            return@setOnKeyListener onEditTextKey(view, keyCode, event)
        }
        editText.addTextChangedListener(object : TextWatcher {
            // Character the cell held before the current edit, captured in beforeTextChanged and
            // used to decide which of two characters to drop.
            private var previousChar: Char = 0.toChar()

            override fun afterTextChanged(s: Editable) {
                if (updatingCode) {
                    return
                }
                // A paste of a full code such as "123456" into one cell passes the filter; the
                // setter then writes one character to each cell from index 0, replacing this
                // cell's six characters with its own single one.
                if (s.length == codeLength) {
                    updatingCode = true
                    inviteCode = s.toString()
                    editTexts.get(codeLength - 1).requestFocus()
                    updatingCode = false
                    hideKeyboard(isCodeComplete)
                    if (needClearFocus) {
                        clearAllFocus()
                    }
                    if (isCodeComplete) {
                        onTextChangeListener?.onEnteredValidCode(inviteCode)
                    }
                    return
                }
                // Measured before trimming, so a cell that received a second character is trimmed
                // and then returns without the completion check.
                val isTextInserted = s.length == 1
                // Keep only one symbol per field: drop the previous one
                if (s.length > 1) {
                    // Example: the cell holds "4" and "7" is typed, giving "47" or "74"; whichever
                    // end equals previousChar 4 is deleted, leaving "7".
                    if (s[0] == previousChar) {
                        s.delete(0, 1)
                    } else {
                        s.delete(1, 2)
                    }
                    Selection.setSelection(s, s.length)
                }
                if (!isTextInserted) {
                    return  Unit
                }
                // Only a character typed into the last cell triggers the completion path.
                if (codeLength - 1 == index) {
                    hideKeyboard(isCodeComplete)
                    if (needClearFocus) {
                        clearAllFocus()
                    }
                    if (isCodeComplete) {
                        onTextChangeListener?.onEnteredValidCode(inviteCode)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (updatingCode) {
                    return
                }
                if (s.length == 1) {
                    previousChar = s[0]
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (updatingCode) {
                    return
                }
                // More characters after the change than before means input, so focus moves to the
                // next cell unless this is the last one.
                if (before < count) {
                    if (index != codeLength - 1) {
                        val editText: EditText = editTexts.get(index + 1)
                        editText.requestFocus()
                    }
                } else {
                    if (index != codeLength - 1) {
                        if (deleteKeyPressed) {
                        }
                    }
                }
                // Reports the joined code and its completeness on every change, deletions
                // included.
                onTextChangeListener?.onCodeChanged(inviteCode, isCodeComplete)
            }
        })
        return editText
    }

    /**
     * Gaining focus removes the error background from all cells; the cursor is always put after
     * the cell's text.
     */
    private fun onEditTextFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            setIncorrectCode(false)
        }
        val editText = v as EditText
        val text = editText.editableText
        editText.setSelection(text.length)
    }

    private fun filterInput(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence {
        // Empty source means a deletion, which is always let through.
        if (TextUtils.isEmpty(source)) {
            return source
        }
        if (allowedSymbolsPattern.matcher(source).matches()) {
            return source
        }
        onTextChangeListener?.onInvalidInput(source)
        // An empty result drops the rejected text from the cell.
        return ""
    }

    /**
     * Returning true consumes the key; tag is the cell index set in createEditText.
     */
    private fun onEditTextKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        val tag = view.tag as Int
        if (event.keyCode == KeyEvent.KEYCODE_DEL
            && event.action == KeyEvent.ACTION_DOWN
        ) {
            val editText = view as EditText
            // On the first field, delete is consumed and the field is cleared. On the other
            // fields the field is cleared, and focus moves back after delayDeleteMillis.
            editText.editableText.clear()
            if (tag != 0) {
                postDelayed(
                    Runnable { focusPreviousEditText(tag) }, delayDeleteMillis
                )
            }
            // The delete event is consumed in every cell, so the default delete handling never
            // runs.
            deleteKeyPressed = true
            return true
        }
        if (event.keyCode == KeyEvent.KEYCODE_ENDCALL
            && event.action == KeyEvent.ACTION_DOWN
        ) {
            if (this.needClearFocus) {
                clearAllFocus()
            }
            return true
        }
        // Left moves to the previous cell except in the first cell; right is left to default
        // handling.
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            && event.action == KeyEvent.ACTION_DOWN
            && tag != 0
        ) {
            val editText: EditText = editTexts.get(tag - 1)
            editText.requestFocus()
            return true
        }
        // Not consumed, so default up-navigation also runs after the request.
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP
            && event.action == KeyEvent.ACTION_DOWN
        ) {
            upFocusView?.requestFocus()
        }
        deleteKeyPressed = false
        return false
    }

    /**
     * Position must be at least 1; it is only posted for cells whose tag is not 0.
     */
    private fun focusPreviousEditText(position: Int) {
        val previousEditText: EditText = editTexts.get(position - 1)
        previousEditText.requestFocus()
    }

    private fun createSpacerView(): View {
        val result = View(context)
        // Width and height are 0 with weight 1, so spacers split the leftover space equally
        // between cells.
        result.layoutParams = LayoutParams(0, 0, 1f)
        result.setBackgroundResource(R.drawable.space_view_bg)
        return result
    }

    private fun getEditTextString(editText: EditText): String {
        return editText.text.toString()
    }

    /**
     * The last cell's window token stands for the whole window; nothing happens when hide is
     * false.
     */
    private fun hideKeyboard(hide: Boolean) {
        val editText: EditText = editTexts.get(codeLength - 1)
        if (hide) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    private fun setEditTextText(editText: EditText, text: CharSequence) {
        editText.setText(text)
    }

    var inviteCode: String
        get() {
            // Empty cells add nothing, so the result is shorter than codeLength until every cell
            // holds a character.
            val sb = StringBuilder()
            for (i in 0 until codeLength) {
                val editText: EditText = editTexts.get(i)
                sb.append(getEditTextString(editText))
            }
            return sb.toString()
        }
        set(textCode) {
            // Writes from cell 0: "12" fills cells 0 and 1 and leaves the rest unchanged, and
            // characters beyond the cell count are ignored.
            val symbols = textCode.toCharArray()
            val size = editTexts.size()

            for (i in 0 until symbols.size) {
                if (i >= size) {
                    return
                }
                val editText: EditText = editTexts.get(i)
                setEditTextText(editText, symbols[i].toString())
            }
        }

    fun clearAllFocus() {
        val childCount = childCount
        for (i in 0 until childCount) {
            // Spacers are cleared too; only focused children are affected.
            val childView: View = getChildAt(i)
            childView.clearFocus()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Builds the empty cells once the XML children are inflated.
        rebuildEditTexts(null)
    }

    fun setDelayDelete(delay: Long) {
        delayDeleteMillis = delay
    }

    fun setIncorrectCode(isIncorrect: Boolean) {
        val size = editTexts.size()
        for (i in 0 until size) {
            val key = editTexts.keyAt(i)
            val editText: EditText = editTexts.valueAt(i)
            editText.setBackgroundResource(if (isIncorrect) R.drawable.stroke_error else R.drawable.selector_edit_text)
        }
    }

    fun setNeedClearFocus(needClearFocus: Boolean) {
        this.needClearFocus = needClearFocus
    }

    fun setOnTextChangeListener(listener: OnTextChangeListener?) {
        onTextChangeListener = listener
    }

    fun setInviteCodeInitial(content: String?) {
        // Replaces every cell, so earlier text, ids and cell state are discarded.
        rebuildEditTexts(content)
    }

    fun rebuildEditTexts(initialCode: String?) {
        // Removing all views first and reusing keys 0 to codeLength - 1 keeps the layout and
        // editTexts at exactly one set of cells.
        removeAllViews()
        for (i in 0 until codeLength) {
            val codeText =
                if (initialCode != null && !TextUtils.isEmpty(initialCode) && initialCode.length > i) initialCode[i].toString() else null
            val editText = createEditText(i, codeText)
            editTexts.put(i, editText)
            addView(editText)
            if (i != codeLength - 1) {
                addView(createSpacerView())
            }
        }
    }

    fun getEditTextId(position: Int): Int {
        return editTexts.get(position).id
    }

    /**
     * True only when every cell holds one character, as inviteCode joins the cells.
     */
    val isCodeComplete: Boolean
        get() {
            return inviteCode.length == codeLength
        }

    fun setNextFocusUpView(view: View) {
        upFocusView = view
        // Only cells that exist now get the up id; a later rebuildEditTexts creates cells without
        // it, though upFocusView still serves DPAD_UP.
        val size = editTexts.size()
        for (i in 0 until size) {
            val key = editTexts.keyAt(i)
            val editText: EditText = editTexts.valueAt(i)
            editText.nextFocusUpId = view.id
        }
    }

    /**
     * onEnteredValidCode fires when the code is complete after input in the last cell or a full
     * paste, and onInvalidInput receives text the filter rejected.
     */
    interface OnTextChangeListener {
        fun onCodeChanged(code: String, isValid: Boolean)
        fun onEnteredValidCode(code: String)
        fun onInvalidInput(inputCode: CharSequence)
    }
}
