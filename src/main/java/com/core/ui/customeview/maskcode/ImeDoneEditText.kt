/*
 * An EditText that reacts to the keyboard's Done action by dropping focus, optionally hiding the
 * soft keyboard and then notifying a registered listener. The constructor wires this up through
 * setupListeners, and the setters only store the flag and listener that the editor-action callback
 * reads each time Done fires.
 */
package com.core.ui.customeview.maskcode

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText

open class ImeDoneEditText : AppCompatEditText {

    protected var hideKeyboard: Boolean = false

    protected var onDoneClickListener: OnDoneClickListener? = null

    val textString: String
        get() = text.toString()

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setupListeners()
    }

    fun setHideKeyboardOnDone(value: Boolean) {
        hideKeyboard = value
    }

    fun setDoneClickListener(doneClickListener: OnDoneClickListener?) {
        onDoneClickListener = doneClickListener
    }

    protected fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        imm?.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Runs from the constructor; an override replaces all of this wiring unless it calls super.
     */
    protected open fun setupListeners() {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Selected state mirrors whether any text is present, e.g. true after typing "a",
                // false once cleared.
                isSelected = !TextUtils.isEmpty(text)
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        super.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                clearFocus()
                if (hideKeyboard) {
                    hideKeyboard()
                }
                if (onDoneClickListener != null) {
                    onDoneClickListener?.onDone()
                }
            }
            // Returning false marks the action as not consumed, so default editor handling still
            // runs.
            false
        })
    }

    interface OnDoneClickListener {
        fun onDone()
    }
}
