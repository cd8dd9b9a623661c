/*
 * A WebView whose onScrollChanged passes the new and old scroll offsets to the base class only
 * while the private scrollingEnabled flag is true; otherwise the callback is dropped.
 */
package app.web

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class ScrollGatedWebView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : WebView(context, attrs, defStyleAttr, defStyleRes) {

    private var scrollingEnabled = false

    override fun onScrollChanged(
        left: Int,
        top: Int,
        oldLeft: Int,
        oldTop: Int
    ) {
        if (scrollingEnabled) {
            super.onScrollChanged(left, top, oldLeft, oldTop)
        }
    }
}
