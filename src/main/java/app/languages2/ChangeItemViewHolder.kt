/*
 * Binds one selectable row whose single text view carries the title, a trailing
 * selected/unselected icon, the click handler and focus routing. Focus changes recolor the text
 * between focused and unfocused colors. Up and down focus targets are fixed view ids set only on
 * certain rows.
 */
package app.languages2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core.RegionEntry
import views.ViewIds
import app.res.AntivirusColors
import app.res.DrawableIds
import app.ui.viewext.setTextColorRes
import by.kirich1409.viewbindingdelegate.viewBinding
import com.main.tv.databinding.ItemChangeDialogBinding
import vpn.ServerTypeConstants

class ChangeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val binding: ItemChangeDialogBinding by viewBinding(ItemChangeDialogBinding::bind)

    fun bind(data: RegionEntry, listener: LanguageAdapter.OnLanguageClickListener, itemIndex: Int) {
        binding.itemChange.setOnClickListener { view ->
            onItemInnerClick(listener, data, view)
        }
        // Route focus out of the list from the first item and from items of the matching type
        if (itemIndex == 0) {
            binding.itemChange.nextFocusUpId = ViewIds.itemFocusUp
        } else {
            // Resetting to NO_ID matters because holders are recycled; without it, a reused
            // first-row holder would keep its up target.
            binding.itemChange.nextFocusUpId = View.NO_ID
        }

        // Every row whose type equals lastType() gets the down target, not just the final row.
        if (data.type == ServerTypeConstants.lastType()) {
            binding.itemChange.nextFocusDownId = ViewIds.itemFocusDown
        } else {
            binding.itemChange.nextFocusDownId = View.NO_ID
        }

        binding.itemChange.setOnFocusChangeListener { view, hasFocus ->
            focusChanged(this@ChangeItemViewHolder, view, hasFocus)
        }
    }

    private fun onItemInnerClick(
        listener: LanguageAdapter.OnLanguageClickListener,
        data: RegionEntry,
        view: View,
    ) {
        listener.onLanguageClick(
            item = data
        )
    }

    /**
     * holder is always this holder, so the recolor applies to the bound row's own text.
     */
    private fun focusChanged(holder: ChangeItemViewHolder, view: View, hasFocus: Boolean) {
        if (hasFocus) {
            holder.binding.itemChange.setTextColorRes(AntivirusColors.focusedText)
        } else {
            holder.binding.itemChange.setTextColorRes(AntivirusColors.unfocusedText)
        }
    }

    fun setIndicator(selected: Boolean) {
        // Only the right-hand drawable is set; left, top and bottom are cleared by passing 0.
        binding.itemChange.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (selected) DrawableIds.itemSelected else DrawableIds.itemUnselected, 0)
    }

    fun setTitle(title: String) {
        binding.itemChange.text = title
    }

    fun setTitleRes(titleRes: Int) {
        binding.itemChange.setText(titleRes)

    }
}
