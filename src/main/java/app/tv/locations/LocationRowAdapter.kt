/*
 * Builds one horizontal section per row entry. Each bound row gets a fresh LocationAdapter over
 * that row's own location list, and every nested adapter shares this adapter's click listener,
 * focus flag and SystemHelper.
 */
package app.tv.locations

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.device.SystemHelper
import app.home.DialogLayout
import app.location2.OnLocationClickListener
import app.ui.model.LocationRowData

class LocationRowAdapter(
    private var locationRowType: List<LocationRowData>,
    private var onClickLocationItem: OnLocationClickListener,
    private var isFocused: Boolean,
    private var commonUtilsProvider: SystemHelper,
) : RecyclerView.Adapter<LocationsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationsViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(DialogLayout.item_locations, parent, false)
        return LocationsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: LocationsViewHolder, position: Int) {
        val rowType = locationRowType[position]
        // A new nested adapter is built on every bind, so a recycled row never keeps the previous
        // row's list.
        holder.setupAdapter(LocationAdapter(rowType.detailsLocationList, onClickLocationItem, isFocused, commonUtilsProvider))
        holder.setTitle(rowType.rowLocation.title)
    }

    override fun getItemCount(): Int = locationRowType.size
}
