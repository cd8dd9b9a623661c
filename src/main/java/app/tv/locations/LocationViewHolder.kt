/*
 * Holds one location card's views and offers the setters that LocationAdapter calls while binding.
 * bind installs a click listener that passes the bound item to the listener, and a focus listener
 * that recolours the title text. The icon can come from a resource id, a drawable, or raw bytes
 * loaded asynchronously by the image loader. Its size is either a fixed 30 dp converted through
 * SystemHelper or wrap-content. The ping indicator is chosen from a measured time.
 */
package app.tv.locations

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.device.SystemHelper
import app.home.FocusIds
import app.location2.OnLocationClickListener
import app.menu.model.LocationItem
import app.ui.views.setNextFocusStart
import app.ui.views.setTextColorFromRes
import by.kirich1409.viewbindingdelegate.f_2
import databinding.ItemLocationBinding
import imageloading.ImageLoaderProvider
import imagerequest.ImageLoadRequest
import os.ColorIds
import os.ResourceIds
import kotlin.random.Random

class LocationViewHolder(itemView: View, private var commonUtilsProvider: SystemHelper) : RecyclerView.ViewHolder(itemView) {
    /**
     * The binding is created from itemView the first time it is accessed.
     */
    private val viewBinding: ItemLocationBinding by f_2 { viewHolder: RecyclerView.ViewHolder ->
        ItemLocationBinding.bind(viewHolder.itemView)
    }

    private fun onItemClicked(
        onClickLocationItem: OnLocationClickListener,
        locationItem: LocationItem,
        view: View,
    ) {
        onClickLocationItem.onLocationClick(locationItem)
    }

    private fun onFocusChanged(locationViewHolder: LocationViewHolder, view: View, hasFocus: Boolean) {
        // The title view uses text_focused while the card holds focus and text_unfocused after
        // focus leaves.
        if (hasFocus) {
            locationViewHolder.viewBinding.locationAction.setTextColorFromRes(ColorIds.text_focused)
        } else {
            locationViewHolder.viewBinding.locationAction.setTextColorFromRes(ColorIds.text_unfocused)
        }
    }

    fun setHighlighted(isHighlighted: Boolean) {
        if (isHighlighted) {
            // For either value of the flag, the container's start-direction focus points at the
            // locations list.
            viewBinding.containerLocation.setNextFocusStart(FocusIds.locations_list)
        } else {
            viewBinding.containerLocation.setNextFocusStart(FocusIds.locations_list)
        }
    }

    fun setIconResource(iconResId: Int) {
        // A zero id is skipped, so the icon view keeps whatever it showed before, which on a
        // recycled holder may be another entry's image.
        if (iconResId != 0) {
            viewBinding.iconAction.setImageResource(iconResId)
        }
    }

    fun setIconDrawable(drawable: Drawable) {
        viewBinding.iconAction.setImageDrawable(drawable)
    }

    fun loadIconBytes(imageBytes: ByteArray?) {
        val ivImage = viewBinding.iconAction
        val imageLoader = ImageLoaderProvider.imageLoader(ivImage.context)
        val request = ImageLoadRequest.Builder(ivImage.context)
            .data(imageBytes)
            .target(ivImage)
            .build()
        // enqueue returns at once, and the image is delivered to the icon view later.
        imageLoader.enqueue(request)
    }

    fun bind(locationItem: LocationItem, onClickLocationItem: OnLocationClickListener) {
        // Both listeners are replaced on every bind, so each one captures the item currently
        // bound.
        viewBinding.containerLocation.setOnClickListener { view ->
            onItemClicked(
                onClickLocationItem,
                locationItem,
                view
            )
        }
        viewBinding.containerLocation.setOnFocusChangeListener { view, hasFocus ->
            onFocusChanged(
                this,
                view,
                hasFocus
            )
        }
    }

    fun setActionIcon(time: Int?) {
        viewBinding.tvScore.setImageResource(pickIconResource(time))
    }

    fun setTitle(title: String) {
        viewBinding.locationAction.text = title
    }

    fun pickIconResource(time: Int?): Int {
        return when {
            // nextInt(2, 4) yields 2 or 3, so a null time gets the slow or fast icon with equal
            // odds. The result can change each time the card is rebound.
            time == null -> when (Random.nextInt(2, 4)) {
                2 -> ResourceIds.ic_ping_slow
                3 -> ResourceIds.ic_ping_fast
                else -> ResourceIds.ic_ping_slow
            }

            // For example, 99 gives the fast icon and 100 gives the slow one.
            time < 100 -> ResourceIds.ic_ping_fast
            else -> ResourceIds.ic_ping_slow
        }
    }

    fun applyDefaultIconSize() {
        // The layout params are changed in place, so a recycled card switches between 30 dp and
        // wrap-content depending on its style.
        viewBinding.iconAction.layoutParams.height = commonUtilsProvider.dpToPx(itemView.context, 30)
        viewBinding.iconAction.layoutParams.width = commonUtilsProvider.dpToPx(itemView.context, 30)
    }

    fun applyWrapContentIconSize() {
        viewBinding.iconAction.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        viewBinding.iconAction.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
    }

}
