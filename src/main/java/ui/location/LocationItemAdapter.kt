/*
 * Binds a list of LocationItem values into the tiles of a RecyclerView, one LocationItemViewHolder
 * per item. onCreateViewHolder inflates a tile and hands the holder commonUtilsProvider.
 * onBindViewHolder passes each position to bindLocation, which wires the click and focus behaviour
 * and then chooses an icon path by location type. Quick actions show a bundled resource, single
 * locations try a remote icon with their country flag as fallback, and double locations show two
 * flags combined into one bitmap. The list, the listener and the highlighted flag stay fixed for
 * the adapter's life.
 */
package ui.location

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.DialogLayouts
import app.device.AppSession
import app.flags.loadFlagBitmap
import app.flags.overlayFlag
import app.locations2.LocationItemClickListener
import com.main.tv.data.enums.LocationActionType
import location3.LocationItem

class LocationItemAdapter(
    private val locationItem: List<LocationItem>,
    private val onClickLocationItem: LocationItemClickListener,
    private val highlighted: Boolean,
    private val commonUtilsProvider: AppSession
) :
    RecyclerView.Adapter<LocationItemViewHolder>() {

    //// items

    private fun bindLocation(viewHolder: LocationItemViewHolder, position: Int) {
        val location = locationItem[position]

        viewHolder.bindItem(location, onClickLocationItem)
        viewHolder.setContainerHighlight(highlighted)


        // Each branch sets the icon size itself because holders are reused. A tile bound as a
        // double location after a single one would otherwise keep the 30 size that resizeIcon set.
        when (location.type) {
            LocationActionType.QUICK_ACTION_LOCATION_SEARCH,
            LocationActionType.QUICK_ACTION_LOCATION_OPTIMAL -> {
                // icon!! throws if a quick action has no icon. A value of 0 leaves the previous
                // image in place, because setIconResource skips it.
                viewHolder.setIconResource(location.icon!!)
                viewHolder.setTitle(location.title)
                viewHolder.resizeIcon()
            }
            LocationActionType.LOCATION,
            LocationActionType.RECENTLY_LOCATION -> {
                val resources = viewHolder.itemView.context.resources
                viewHolder.resizeIcon()
                val flagBitmap: Bitmap? = loadFlagBitmap(
                    viewHolder.itemView.context,
                    location.vpnLocation!!.countryCode
                )
                val flagIcon = BitmapDrawable(resources, flagBitmap)
                // The remote icon is tried unless iconRemote is null, empty or the string "0", in
                // which case the flag is shown directly. While the remote icon loads, and if it
                // fails, the flag stands in for it.
                if (!location.iconRemote.isNullOrEmpty() && location.iconRemote != "0") {
                    viewHolder.loadIcon(location.iconRemote, flagIcon)
                } else {
                    viewHolder.setIconDrawable(flagIcon)
                }
                viewHolder.setTitle(location.title)
                viewHolder.setActionIcon(location.time)
            }

            LocationActionType.DOUBLE_LOCATION,
            LocationActionType.RECENTLY_DOUBLE_LOCATION -> {
                val resources = viewHolder.itemView.context.resources
                val viaFlagBitmap: Bitmap = loadFlagBitmap(
                    viewHolder.itemView.context,
                    location.vpnLocation!!.viaCountryCode
                )

                // vpnLocation needs no second !! below: after the !! above, the compiler
                // smart-casts it to non-null.
                val targetFlagBitmap: Bitmap = loadFlagBitmap(
                    viewHolder.itemView.context,
                    location.vpnLocation.targetCountryCode
                )
                // overlayFlag merges the via and target flags into one bitmap, which resetIconSize
                // then lets show at wrap-content size.
                val viaBitmap = overlayFlag(viaFlagBitmap, targetFlagBitmap)

                val flagIcon = BitmapDrawable(resources, viaBitmap)

                viewHolder.resetIconSize()
                viewHolder.setIconDrawable(flagIcon)
                viewHolder.setTitle(location.title)
            }
        }
    }

    //// recycler view replacements

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LocationItemViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val root =
            layoutInflater.inflate(
                DialogLayouts.ITEM_LOCATION,
                parent,
                false
            )

        // The holder keeps commonUtilsProvider so that resizeIcon can convert its fixed size.
        return LocationItemViewHolder(root, commonUtilsProvider)
    }

    override fun getItemCount(): Int {
        return locationItem.size
    }

    override fun onBindViewHolder(holder: LocationItemViewHolder, position: Int) {
        bindLocation(holder, position)
    }
}
