/*
 * Hosts a ConfigFragment in an edge-to-edge layout with a toolbar. Options passed in through a are
 * kept as a baseline and forwarded to the fragment. The toolbar item a_2.b_2.a passes the
 * fragment's current options to b and closes the screen. Back compares the current options with
 * the baseline. If they differ, a dialog offers to pass them to b, discard them or stay.
 */
package com.github.shadowsocks.plugin.v2ray

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.d.a.a.a.a_2
import com.d.a.a.b_2
import com.d.a.a.f

class ConfigActivity : b_2(), Toolbar.OnMenuItemClickListener {
    /**
     * The lookup is lazy so it runs on first use, after setContentView has inflated the layout
     * that contains the fragment.
     */
    private val fragmentLazy = lazy { resolveFragment() }

    private fun resolveFragment(): ConfigFragment {
        // The cast throws if the id finds no fragment or a fragment of another type.
        return supportFragmentManager.findFragmentById(a_2.b_2.b) as ConfigFragment
    }

    // Pads the content by the side and top system insets and passes only the bottom inset on
    private object InsetsPadder : View.OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
            // The bottom padding keeps its current value, so the bottom inset is left for views
            // further down to apply.
            v.setPadding(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight,
                    v.paddingBottom)
            return insets.replaceSystemWindowInsets(0, 0, 0, insets.systemWindowInsetBottom)
        }
    }

    /**
     * This is the baseline for change detection in onBackPressed; because it is lateinit, reading
     * it before a assigns it throws.
     */
    private lateinit var oldOptions: f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(a_2.c_2.a)
        val content = findViewById<View>(android.R.id.content)
        content.setOnApplyWindowInsetsListener(InsetsPadder)
        // These flags let the content draw under the system bars, which is why InsetsPadder pads
        // it back out.
        content.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        findViewById<Toolbar>(a_2.b_2.c).run {
            title = this@ConfigActivity.title
            setNavigationIcon(a_2.a_3.a)
            setNavigationOnClickListener { onBackPressed() }
            inflateMenu(a_2.d.a)
            setOnMenuItemClickListener(this@ConfigActivity)
        }
    }

    override fun a(options: f) {
        // The baseline is stored before the fragment receives the same options, so a back press
        // with no edits finds them equal.
        oldOptions = options
        getFragment().a(options)
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean = when (item?.itemId) {
        a_2.b_2.a -> {
            b(getFragment().aB())
            finish()
            true
        }
        else -> false
    }

    override fun onBackPressed() {
        val f2 = getFragment().aB()
        // The test uses equals, so a fresh object equal in value to the stored one counts as
        // unchanged, and back closes at once.
        if (f2 != oldOptions) AlertDialog.Builder(this)
            .setMessage(a_2.e.d)
            .setPositiveButton(a_2.e.e) { _, _ ->
                b(getFragment().aB())
                finish()
            }
            .setNegativeButton(a_2.e.c) { _, _ ->
                finish()
            }
            .setNeutralButton(android.R.string.cancel, null)
            .show() else super.onBackPressed()
    }

    private fun getFragment(): ConfigFragment {
        return fragmentLazy.value
    }
}
