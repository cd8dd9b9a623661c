package util

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageButton
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import kotlin.math.roundToInt

/**
 * Replacement for the support-chat SDK UI kit's view helpers (not in the tree; written from
 * MessageComposerView's calls).
 */
fun Int.adjustAlpha(factor: Float): Int =
    Color.argb((Color.alpha(this) * factor).roundToInt(), Color.red(this), Color.green(this), Color.blue(this))

/** A rounded border of [color], [width] pixels wide. */
fun View.applyBorder(color: Int, width: Float) {
    background = GradientDrawable().apply {
        setStroke(width.roundToInt(), color)
        cornerRadius = width * 12
    }
}

/** A round background of [backgroundColor] behind the button's icon, tinted [iconColor], [padding] around it. */
fun ImageButton.applyButtonBackground(@ColorRes backgroundColor: Int, @DimenRes padding: Int, iconColor: Int, background: Drawable?) {
    val size = resources.getDimensionPixelSize(padding)
    setPadding(size, size, size, size)
    this.background = (background?.mutate() as? GradientDrawable ?: GradientDrawable()).apply {
        shape = GradientDrawable.OVAL
        setColor(context.getColor(backgroundColor))
    }
    setColorFilter(iconColor)
}

fun ImageButton.applyButtonStyle(@ColorRes backgroundColor: Int, @DimenRes padding: Int, iconColor: Int) =
    applyButtonBackground(backgroundColor, padding, iconColor, null)

/** A watcher that hands on the text after each change. */
fun textWatcher(afterTextChanged: (Editable?) -> Unit): TextWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) = afterTextChanged(s)
}

/** A click listener that takes one click per [interval] milliseconds. */
fun throttledClickListener(interval: Long = 300, onClick: (View) -> Unit): View.OnClickListener {
    var last: Long? = null
    return View.OnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (last == null || now - last!! >= interval) {
            last = now
            onClick(view)
        }
    }
}
