package zendesk.ui.android.conversation.carousel

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import carousel.CarouselAdapter
import carousel.ItemType

/**
 * A custom LayoutManager for the Carousel that stops the entire RecyclerView from being
 * scrollable, if it is not needed.
 */
internal class CarouselLayoutManager(
    context: Context,
    private val adapter: CarouselAdapter
) : LinearLayoutManager(
    context,
    RecyclerView.HORIZONTAL,
    false
) {

    private var sideInset = 0
    private var scrollEnabled = true

    /**
     * A side-inset used to display the previous/next Carousel items as a hint
     * that there is more content to view by scrolling.
     */
    fun setSideInset(sideInset: Int) {
        this.sideInset = sideInset
    }

    /**
     * Enables/disables the Carousel scroll functionality.
     */
    fun setScrollEnabled(scrollEnabled: Boolean) {
        this.scrollEnabled = scrollEnabled
    }

    // Scrolling is only allowed while it is enabled.
    override fun n() = scrollEnabled

    override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
        // If the position cannot be read, NO_POSITION is used instead of aborting layout, and the
        // adapter decides the item type for it.
        val adapterPosition = try {
            lp.a()
        } catch (e: Exception) {
            RecyclerView.NO_POSITION
        }
        // Cards are sideInset narrower than t0() so the neighbouring card peeks in. With t0() 1080
        // and sideInset 120, a card is 960 wide. Avatars keep their natural width.
        if (adapter.getItemViewType(adapterPosition) != ItemType.AVATAR.ordinal) {
            // Calculate the size of the card with an inset from the previous/next card
            // to indicate that the Carousel is horizontally scrollable.
            lp.width = t0() - sideInset
        } else {
            lp.width = RecyclerView.LayoutParams.WRAP_CONTENT
        }
        // The width is rewritten in place, and the params are always reported as valid.
        return true
    }
}
