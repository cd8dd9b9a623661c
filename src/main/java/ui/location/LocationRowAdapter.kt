/*
 * Shows a list of titled rows, each holding its own grid of location tiles. On every bind, bindRow
 * builds a new LocationItemAdapter from the row's detailsLocationList and sets the row title. It
 * passes down the shared listener, the highlighted flag and commonUtilsProvider unchanged.
 */
package ui.location

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.DialogLayouts
import app.device.AppSession
import app.locations2.LocationItemClickListener
import app.tv.menu.LocationRowData

class LocationRowAdapter(
    private val locationRowType: List<LocationRowData>,
    private val onClickLocationItem: LocationItemClickListener,
    private val highlighted: Boolean,
    private val commonUtilsProvider: AppSession
) :
    RecyclerView.Adapter<LocationRowViewHolder>() {

    //// items

    private fun bindRow(viewHolder: LocationRowViewHolder, position: Int) {
        // filterIsInstance keeps only LocationItem entries and drops any other element of
        // detailsLocationList. An empty result gives an empty grid.
        viewHolder.setAdapter(
            LocationItemAdapter(
                locationRowType[position].detailsLocationList.filterIsInstance<location3.LocationItem>(),
                onClickLocationItem,
                highlighted,
                commonUtilsProvider
            )
        )

        // rowLocation.title is passed as an Int, which LocationRowViewHolder.setTitle treats as a
        // string resource id.
        viewHolder.setTitle(locationRowType[position].rowLocation.title)
    }

    //// recycler view replacements

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LocationRowViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val root =
            layoutInflater.inflate(
                DialogLayouts.ITEM_LOCATIONS,
                parent,
                false
            )

        return LocationRowViewHolder(root)
    }

    override fun getItemCount(): Int {
        return locationRowType.size
    }

    override fun onBindViewHolder(holder: LocationRowViewHolder, position: Int) {
        bindRow(holder, position)
    }
}
