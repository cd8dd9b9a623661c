/*
 * Edit text that keeps its selected state equal to whether it holds text, and reacts to the
 * keyboard's Done action by clearing focus and, when enabled, hiding the soft keyboard. Listeners
 * are installed once from init, and hideKeyboardOnDone is read only when Done is pressed, so it
 * can be changed at any time.
 */
package com.core.ui.customeview.maskcode

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText

open class DoneEditText(context: Context, attrs: AttributeSet?, defStyle: Int) :
    AppCompatEditText(context, attrs, defStyle) {

    private var hideKeyboardOnDone = false

    init {
        setupListeners()
    }

    /**
     * Runs during construction, so an override in a subclass executes before that subclass's own
     * property initializers.
     */
    open protected fun setupListeners() {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Selected is true exactly when the text is non-empty, letting selector drawables
                // tell empty fields from filled ones.
                isSelected = !TextUtils.isEmpty(text)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // TextView holds one editor action listener, so a later external setOnEditorActionListener
        // call replaces this one and Done stops clearing focus.
        super.setOnEditorActionListener { view, actionId, event ->
            return@setOnEditorActionListener onEditorAction(view, actionId, event)
        }
    }

    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            clearFocus()
            if (hideKeyboardOnDone) {
                hideSoftKeyboard()
            }
        }
        // Returning false leaves the action unconsumed, so the default IME handling still runs
        // after focus is cleared.
        return false
    }

    protected fun hideSoftKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS keeps a keyboard that was force-shown by the user.
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun setHideKeyboard1(hideKeyboard: Boolean) {
        hideKeyboardOnDone = hideKeyboard
    }

    protected var hideKeyboard: Boolean
        get() = hideKeyboardOnDone
        set(hideKeyboard) {
            hideKeyboardOnDone = hideKeyboard
        }
    val textString: String
        get() = text.toString()

    // The listener is not kept; done clicks are not reported.
    fun setOnDoneClickListener1(onDoneClickListener: OnDoneClickListener?) {
    }

    protected var onDoneClickListener: OnDoneClickListener?
        get() = null
        set(onDoneClickListener) {
        }

    interface OnDoneClickListener {
    }

}
