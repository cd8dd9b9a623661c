/*
 * View helpers: locale-aware sideways focus links, backgrounds and text colours taken from colour
 * resources, a Compose click modifier without visual feedback, and text listeners that pass only
 * the final text on.
 */
package app.ui.viewext

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import java.util.Locale

// Arabic is laid out right-to-left, so start and end map to the opposite sides.
fun View.setNextFocusStart(focusId: Int) {
    // Only the language code "ar" swaps sides; every other locale takes the else branch.
    if (Locale.getDefault().language == "ar") {
        nextFocusRightId = focusId
    } else {
        nextFocusLeftId = focusId
    }
}

/** Focus leaves a row sideways, towards the menu, to [focusId]. */
fun View.linkNextFocus(focusId: Int) = setNextFocusStart(focusId)

/** Colours the view's background with the colour resource [color]. */
fun View.setColorRes(@ColorRes color: Int) {
    // ContextCompat resolves the colour through the view's context, so themed colour resources
    // follow that context.
    setBackgroundColor(ContextCompat.getColor(context, color))
}

/**
 * Mirror of setNextFocusStart: under "ar" the end side is left, elsewhere it is right.
 */
fun View.setNextFocusEnd(focusId: Int) {
    if (Locale.getDefault().language == "ar") {
        nextFocusLeftId = focusId
    } else {
        nextFocusRightId = focusId
    }
}

/**
 * Null interactionSource and indication give a click with no ripple; then appends it after the
 * modifiers already chained.
 */
fun Modifier.withClickAction(
    click: () -> Unit,
): Modifier = then(
    Modifier.clickable(
        interactionSource = null,
        indication = null,
        onClick = click
    )
)

fun TextView.setTextColorRes(@ColorRes color: Int) {
    // Resources.getColor with a null theme needs API 23 or later and applies no theme attributes.
    setTextColor(resources.getColor(color, null))
}

fun EditText.onAfterTextChanged(afterTextChanged: (str: String) -> Unit) {
    // Each call adds another listener and none is removed, so repeated calls invoke every
    // callback.
    addTextChangedListener(
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The text is sent once editing finishes; a null Editable becomes "null" through
                // Kotlin's nullable toString.
                afterTextChanged.invoke(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    )
}

/**
 * Same listener as onAfterTextChanged, for AppCompatEditText receivers.
 */
fun AppCompatEditText.onAfterTextChangedCompat(afterTextChanged: (str: String) -> Unit) {
    // Repeated calls likewise stack listeners on the same view.
    addTextChangedListener(
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                afterTextChanged.invoke(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    )
}
