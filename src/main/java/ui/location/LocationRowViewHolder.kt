/*
 * Holds one row: a title and an inner RecyclerView, into which the row adapter installs a tile
 * grid.
 */
package ui.location

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.main.tv.databinding.ItemLocationsBinding
import by.kirich1409.viewbindingdelegate.viewBinding

class LocationRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    //// view binding

    private val binding by viewBinding { holder: LocationRowViewHolder -> ItemLocationsBinding.bind(holder.itemView) }

    //// setters

    fun setAdapter(adapter: LocationItemAdapter) {
        // A new five-column GridLayoutManager is set on each bind. For example, 12 tiles fill rows
        // of 5, 5 and 2.
        binding.locations.layoutManager = GridLayoutManager(itemView.context, 5)
        binding.locations.adapter = adapter
    }

    fun setTitle(title: Int) {
        binding.title.setText(title)
    }
}
