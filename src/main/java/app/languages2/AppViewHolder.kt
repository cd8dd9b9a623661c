/*
 * Holds one app row's views and fills them piece by piece. The adapter calls bind for the click
 * handler, then setIcon, setName and setAppEnabled. A click goes to the listener with the entry
 * and index captured at bind time.
 */
package app.languages2

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core.AppEntry
import app.res.DrawableIds
import by.kirich1409.viewbindingdelegate.viewBinding
import com.main.tv.databinding.ItemAppTvBinding

class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val binding: ItemAppTvBinding by viewBinding(ItemAppTvBinding::bind)

    fun setIcon(icon: Drawable?) {
        // A null icon skips the update. Any Throwable from setting the drawable is logged and
        // swallowed, so binding of the row continues.
        if (icon != null) {
            try {
                binding.appIcon.setImageDrawable(icon)
            } catch (t: Throwable) {
                Log.e(LanguagesLog.tag(), "bindIcon", t)
            }
        }
    }

    fun setName(nameText: CharSequence?) {
        // Same rule as setIcon: a null name leaves the text untouched, and failures are only
        // logged.
        if (nameText != null) {
            try {
                binding.appName.setText(nameText)
            } catch (t: Throwable) {
                Log.e(LanguagesLog.tag(), "bindName", t)
            }
        }
    }

    /**
     * The handler is replaced on each bind, and itemIndex is the adapter position at bind time.
     */
    fun bind(data: AppEntry, listener: AppListAdapter.OnAppClickListener, itemIndex: Int) {
        binding.appItem.setOnClickListener { view ->
            onItemInnerClick(listener, data, itemIndex, view)
        }
    }

    private fun onItemInnerClick(
        listener: AppListAdapter.OnAppClickListener,
        data: AppEntry,
        itemIndex: Int,
        view: View,
    ) {
        listener.onAppClick(
            item = data,
            position = itemIndex
        )
    }

    fun setAppEnabled(enabled: Boolean) {
        if (enabled) {
            binding.appState.setImageResource(DrawableIds.appEnabled)
        } else {
            binding.appState.setImageResource(DrawableIds.appDisabled)
        }
    }
}
