/*
 * Holds the views of one location tile and offers the setters that the adapter calls on each bind.
 * The binding is created lazily from itemView. Each holder builds its own Coil ImageLoader, with
 * memory caching on and disk caching off, and only loadIcon uses it. The two direct icon setters
 * cancel any request still pending on the icon view, so when a holder is reused, an earlier remote
 * load cannot overwrite the new image.
 */
package ui.location

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import views.ViewIds
import app.device.AppSession
import app.locations2.LocationItemClickListener
import app.res.AntivirusColors
import app.res.DrawableIds
import app.ui.viewext.setNextFocusStart
import app.ui.viewext.setTextColorRes
import com.main.tv.databinding.ItemLocationBinding
import by.kirich1409.viewbindingdelegate.viewBinding
import coil.ImageLoader
import coil.dispose
import coil.request.CachePolicy
import coil.request.ImageRequest
import location3.LocationItem
import kotlin.random.Random

class LocationItemViewHolder(itemView: View, private val commonUtilsProvider: AppSession) :
    RecyclerView.ViewHolder(itemView) {

    //// view binding

    private val binding by viewBinding { holder: LocationItemViewHolder -> ItemLocationBinding.bind(holder.itemView) }
    /**
     * A separate loader per holder means its memory cache is not shared with other holders, and
     * nothing is written to disk.
     */
    private val imageLoader = ImageLoader.Builder(binding.root.context)
        .memoryCachePolicy(CachePolicy.ENABLED)
        .diskCachePolicy(CachePolicy.DISABLED)
        .build()
    //// setters
    fun bindItem(locationItem: LocationItem, onClickLocationItem: LocationItemClickListener) {
        // Listeners are replaced on every bind, so a reused holder reports the item it now shows.
        binding.containerLocation.setOnClickListener { onClickLocationItem.onClick(locationItem) }
        // Focus changes only the title colour, switching between the focused and unfocused text
        // colours.
        binding.containerLocation.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.locationAction.setTextColorRes(AntivirusColors.TEXT_FOCUSED)
            } else {
                binding.locationAction.setTextColorRes(AntivirusColors.TEXT_UNFOCUSED)
            }
        }
    }

    fun setContainerHighlight(highlighted: Boolean) {
        if (highlighted) {
            binding.containerLocation.setNextFocusStart(ViewIds.LOCATION_FOCUS)
        } else {
            binding.containerLocation.setNextFocusStart(ViewIds.LOCATION_FOCUS)
        }
    }

    fun setIconResource(resourceId: Int) {
        // A resource id of 0 is ignored, and the view keeps whatever it showed before.
        if (resourceId != 0) {
            // A remote icon still loading for the tile this holder showed before is cancelled.
            binding.iconAction.dispose()
            binding.iconAction.setImageResource(resourceId)
        }
    }

    fun setIconDrawable(icon: Drawable) {
        // Cancels first, as setIconResource does, so a pending remote request cannot later replace
        // this drawable.
        binding.iconAction.dispose()
        binding.iconAction.setImageDrawable(icon)
    }

    fun loadIcon(iconName: String, errorDrawable: Drawable) {
        val url = "https://download.cdn.example/location/android/96/${iconName}.webp"
        val iconView = binding.iconAction
        // The URL inserts iconName into a fixed path. The request targets the icon view, so Coil
        // sets the result directly on it.
        val iconRequestBuilder = ImageRequest.Builder(iconView.context).data(url).target(iconView)
        iconRequestBuilder.error(errorDrawable)
        // The same drawable serves as placeholder and error image, so the caller's fallback is
        // visible during loading and stays if the load fails.
        iconRequestBuilder.placeholder(errorDrawable)
        imageLoader.enqueue(iconRequestBuilder.build())
    }

    fun setActionIcon(time: Int?) {
        binding.actionIcon.setImageResource(getActionIconRes(time))
    }

    fun setTitle(title: String) {
        binding.locationAction.text = title
    }

    // Without a time value one of the two icons is picked at random.
    fun getActionIconRes(time: Int?): Int {
        // Random.nextInt(2, 4) returns 2 or 3, so ICON_DEFAULT and ICON_SMALL come up about
        // equally often. With a time, 99 gives ICON_SMALL, and 100 or more gives ICON_DEFAULT.
        return when (time) {
            null -> if (Random.nextInt(
                    2,
                    4
                ) == 2
            ) DrawableIds.ICON_DEFAULT else DrawableIds.ICON_SMALL

            else -> if (time < 100) DrawableIds.ICON_SMALL else DrawableIds.ICON_DEFAULT
        }
    }

    fun resizeIcon() {
        // Makes the icon a square whose side is the value commonUtilsProvider.dpToPx returns for
        // 30.
        binding.iconAction.layoutParams.height =
            commonUtilsProvider.dpToPx(itemView.context, 30)
        binding.iconAction.layoutParams.width =
            commonUtilsProvider.dpToPx(itemView.context, 30)
    }

    fun resetIconSize() {
        // Undoes resizeIcon, so the icon takes its drawable's own size.
        binding.iconAction.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        binding.iconAction.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
