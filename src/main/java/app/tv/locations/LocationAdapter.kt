/*
 * Binds each location entry to a card and picks its icon, title and icon size by the entry's card
 * style. onCreateViewHolder inflates the card layout and gives each holder the shared
 * SystemHelper. onBindViewHolder first wires click and focus handling, then fills in the content
 * for that style. The list, listener and focus flag are fixed when the adapter is built, and
 * getItemCount is the list size.
 */
package app.tv.locations

import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.device.SystemHelper
import app.flags.FlagBitmaps
import app.home.DialogLayout
import app.location2.OnLocationClickListener
import app.menu.model.LocationItem
import com.main.tv.data.enums.LocationCardStyle

class LocationAdapter(
    private var locationItem: List<LocationItem>,
    private var onClickLocationItem: OnLocationClickListener,
    private var isFocusable: Boolean,
    private var commonUtilsProvider: SystemHelper,
) : RecyclerView.Adapter<LocationViewHolder>() {

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        val item = locationItem[position]
        holder.bind(item, onClickLocationItem)
        // Every position gets the same adapter-wide flag, so all cards in one row share the same
        // highlight setting.
        holder.setHighlighted(isFocusable)

        when (item.type) {
            LocationCardStyle.QUICK_ACTION_LOCATION_SEARCH, LocationCardStyle.QUICK_ACTION_LOCATION_OPTIMAL -> {
                // Quick-action entries must carry a non-null icon, or the !! throws. A zero id is
                // ignored by setIconResource.
                holder.setIconResource(item.icon!!)
                holder.setTitle(item.title)
                holder.applyDefaultIconSize()
            }

            LocationCardStyle.LOCATION, LocationCardStyle.RECENTLY_LOCATION -> {
                holder.applyDefaultIconSize()
                // Without remote icon bytes, the flag bitmap is built from the entry's country
                // code, so vpnLocation must then be non-null.
                if (item.iconRemote == null) {
                    holder.setIconDrawable(
                        BitmapDrawable(
                            holder.itemView.context.resources,
                            FlagBitmaps.loadFlagBitmap(holder.itemView.context, item.vpnLocation!!.countryCode)
                        )
                    )
                } else {
                    holder.loadIconBytes(item.iconRemote)
                }
                holder.setTitle(item.title)
                // The ping indicator comes from item.time. A null time gets a random indicator
                // (see pickIconResource).
                holder.setActionIcon(item.time)
            }

            LocationCardStyle.DOUBLE_LOCATION, LocationCardStyle.RECENTLY_DOUBLE_LOCATION -> {
                // Two-hop entries combine the via country's flag, passed first, with the target
                // country's flag, passed second. The combined image uses wrap-content sizing
                // instead of the fixed 30 dp, and these cards set no ping indicator.
                val combinedBitmap = FlagBitmaps.combineWithOverlay(
                    FlagBitmaps.loadFlagBitmap(holder.itemView.context, item.vpnLocation!!.viaCountryCode),
                    FlagBitmaps.loadFlagBitmap(holder.itemView.context, item.vpnLocation.targetCountryCode)
                )
                val drawable = BitmapDrawable(holder.itemView.context.resources, combinedBitmap)
                holder.applyWrapContentIconSize()
                holder.setIconDrawable(drawable)
                holder.setTitle(item.title)
            }

            else -> {}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(DialogLayout.item_location, parent, false)
        return LocationViewHolder(itemView, commonUtilsProvider)
    }

    override fun getItemCount(): Int = locationItem.size
}
