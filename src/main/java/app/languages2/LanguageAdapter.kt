/*
 * Displays RegionEntry rows through ChangeItemViewHolder. Each bind sets the click listener, focus
 * routing, selection indicator and title. setItems swaps the list and redraws all rows.
 */
package app.languages2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.DialogLayouts
import app.core.RegionEntry

class LanguageAdapter(
    private var listener: OnLanguageClickListener,
    private var items: List<RegionEntry>,
) : RecyclerView.Adapter<ChangeItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChangeItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(DialogLayouts.item_change_dialog, parent, false)
        return ChangeItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChangeItemViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, listener, position)
        holder.setIndicator(item.isSelected)
        val title = item.title
        // A non-null title string wins; otherwise the string resource id titleRes is shown.
        if (title != null) {
            holder.setTitle(title)
        } else {
            holder.setTitleRes(item.titleRes)
        }
    }

    override fun getItemCount(): Int = items.size

    fun setItems(items: List<RegionEntry>) {
        // Keeps the caller's list by reference rather than copying it.
        this.items = items
        notifyDataSetChanged()
    }

    interface OnLanguageClickListener {
        fun onLanguageClick(item: RegionEntry)
    }
}
