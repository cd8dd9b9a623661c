/*
 * Renders a searchable list of locations and turns taps on its rows into location choices or
 * favorite changes. Data arrives through the LocationsViewModel flows collected in
 * observeViewModel: each allItemsFlowInstance value runs setupAdapters, which builds fastAdapter
 * around a fresh rootItemAdapter and registers one click hook per row view, and later favorite,
 * filtered and selected-item emissions rewrite that same rootItemAdapter. fastAdapter,
 * rootItemAdapter and expandableExtension are shared by every handler, so the two lateinit
 * adapters must be assigned by setupAdapters before any other collector or click reaches them.
 * Location taps pass isClickEnabled and onBackClicked before selectLocation, while favorite taps
 * flip flags, patch rows in place and send one key-to-flag map to addFavorite.
 */
package com.brivono.presentation

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import animation.ListAnimation
import app.ui.base.BaseFragment
import com.ralvidor.connect.R
import decoration.ListDecoration
import app.dialogs.ActionDialogFragment
import app.ui.holder.ArrowViewHolder
import app.ui.holder.BitmapViewHolder
import app.ui.holder.EmptyViewHolder
import app.ui.holder.ItemInfoViewHolder
import app.ui.holder.LocationViewHolder
import app.ui.holder.ToggleViewHolder
import adapter.a_2
import items.ArrowItem
import items.BitmapItem
import items.EmptyItem
import items.ItemInfoItem
import items.LocationItem
import items.SpacerItem
import items.ToggleItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import app.adapter.tree.LocationsScreenBuilder
import app.adapter.tree.LocationsViewModel
import locations.refreshItemByIdentifier
import locations.removeItemsByIdentifier
import app.location4.Location
import org.koin.androidx.viewmodel.ext.android.viewModel
import v4.observeTextChanges
import vpn.viewmodel.VpnViewModel
import java.util.concurrent.TimeUnit

/**
 * Screen state lives in the three adapter fields below plus searchJob; every collector and click
 * hook reads and writes them on the view lifecycle scope, so their order of updates inside one
 * handler matters more than across handlers.
 */
class LocationsFragment : BaseFragment() {

    /**
     * Holds the root view, search input, list, options layout and toolbar; createView in
     * onCreateView must run before initViews or any other access to these views.
     */
    private val views = LocationsScreenBuilder()
    /**
     * Source of every list flow and the target of selectLocation, selectOptimalLocation,
     * addFavorite and onSearchQueryChanged.
     */
    private val viewModel: LocationsViewModel by viewModel()
    /**
     * Used only when refreshFlow emits, to call reconnectVpnIfNeed before the screen is dismissed.
     */
    private val sharedViewModel: VpnViewModel by viewModel()

    /**
     * Keeps the latest pending search so the next keystroke can cancel it; null until the first
     * text change.
     */
    private var searchJob: Job? = null

    /**
     * Assigned only in setupAdapters, so the favorite, filtered and selected-item collectors
     * depend on allItemsFlowInstance having emitted first; reading a lateinit property before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var fastAdapter: hd.b_2<ld.a_2<*, *>>
    /**
     * Recreated on every setupAdapters call; all positions used by the click hooks and collectors
     * are looked up through it with its a and h members.
     */
    private lateinit var rootItemAdapter: a_2<kd.a_2<*, *, *>>

    /**
     * Created once with the fragment and handed to each new fastAdapter through G, so its state
     * outlives adapter rebuilds; the shown code never reassigns it.
     */
    private var expandableExtension = jd.a_2<ld.a_2<*, *>>()

    /**
     * Updates the visibility of the layout based on the number of items.
     *
     * @param size The number of items to determine the visibility.
     */
    private fun updateLayoutVisibility(size: Int) {
        // Nothing happens while the builder has no options layout.
        val layout = views.optionsLayout ?: return
        // Exactly one row shows the layout; any other count hides it. Example: a size of 1 sets
        // VISIBLE, while 0 or 5 set GONE. takeIf skips the write when the visibility already
        // matches.
        when (size) {
            1 -> layout.takeIf { it.visibility != View.VISIBLE }?.apply {
                visibility = View.VISIBLE
            }

            else -> layout.takeIf { it.visibility == View.VISIBLE }?.apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Expands default sections in the item list.
     */
    private fun expandDefaultSections() {
        // Walks every row position from the top, matching section rows by their id text.
        var i = 0
        // The item count is read on every pass because expanding adds items
        while (i < fastAdapter.c()) {
            // P returns the row at position i, which may be any row type; only SpacerItem rows are
            // acted on.
            val item = fastAdapter.P(i)
            // Both section ids take the same path: the row's f() value is turned into a position
            // by rootItemAdapter.a and passed to o with true.
            if (item is SpacerItem && item.id == "ALL LOCATIONS") {
                val targetPosition = rootItemAdapter.a(item.f())
                expandableExtension.o(targetPosition, true)
            }
            if (item is SpacerItem && item.id == "FAVORITE LOCATIONS") {
                val targetPosition = rootItemAdapter.a(item.f())
                expandableExtension.o(targetPosition, true)
            }
            // The index moves on after every row, so rows that appear after position i during this
            // pass are still visited by later iterations.
            i++
        }
    }

    /**
     * Gets the current search query.
     *
     * @return The trimmed search query.
     */
    private fun getQuery(): String = viewModel.searchQueryFlow.replayCache[0].trim()

    /**
     * Initializes the views and sets up necessary listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        // The input loses focus on setup, which together with the hidden soft-input mode set in
        // onCreate keeps it from starting in an editing state.
        views.searchInput.apply {
            clearFocus()
            observeTextChanges(this) { text ->
                searchJob?.cancel() // Cancel any ongoing search when new text is entered
                // The new job replaces the cancelled one, so typing "Pa" and then "Par" within 50
                // ms sends only "Par" to the view model.
                searchJob = lifecycleScope.j {
                    delay(50L)  // Add delay before triggering the search
                    // Only trimmed text reaches the view model; the resulting list arrives later
                    // through filteredItemsFlow or searchItemsFlow.
                    viewModel.onSearchQueryChanged(text.trim())
                }
            }
        }
        // Any tap on the toolbar root closes the screen without choosing a location.
        views.toolbarComponent.root.setOnClickListener { dismissFragment() }
    }

    /**
     * Sets the search query and filters the items.
     *
     * @param query The search query.
     */
    private fun setSearchQuery(query: String) {
        // Hands the query to rootItemAdapter.r; called from showSearchResults for non-empty
        // queries and on each searchItemsFlow emission.
        rootItemAdapter.r(query)
    }

    /**
     * Adjusts the soft input mode for the window.
     */
    private fun adjustSoftInputMode() {
        // Applies to the host activity's window, so it reaches beyond this fragment; when no
        // activity is attached the call is skipped.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Displays the root items in the adapter.
     *
     * @param items The list of items to be displayed.
     */
    private fun showRootItems(items: ArrayList<kd.a_2<*, *, *>>) {
        // Replaces the root list with C, then rebinds every row before the default sections are
        // opened, because expandDefaultSections reads positions from fastAdapter.
        rootItemAdapter.C(items)
        fastAdapter.notifyDataSetChanged()
        expandDefaultSections()
        // The count is taken after expandDefaultSections, so rows it added are included.
        updateLayoutVisibility(fastAdapter.c())
    }

    /**
     * Sets up the adapters for the items and defines their behavior.
     *
     * @param allLocationsItems The list of all locations items.
     */
    private fun setupAdapters(allLocationsItems: ArrayList<kd.a_2<*, *, *>>) {
        // A new rootItemAdapter and fastAdapter are built on every allItemsFlowInstance value, and
        // every hook below is registered again on the new fastAdapter.
        rootItemAdapter = a_2()
        // fastAdapter is built with rootItemAdapter as its only adapter, so positions from either
        // one refer to the same rows here.
        fastAdapter = hd.b_2.m0(listOf(rootItemAdapter))
        fastAdapter
            .apply {
                // The shared expandableExtension is registered on every rebuilt fastAdapter.
                G(expandableExtension)
                // Location item click listener
                o0(object : md.a_2<ld.a_2<*, *>>() {
                    override fun a(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is BitmapViewHolder) {
                            viewHolder.itemView.findViewById<FrameLayout>(R.id.bitmap_container)
                        } else {
                            null
                        }
                    }

                    override fun c(
                        v: View,
                        i: Int,
                        fa: hd.b_2<ld.a_2<*, *>>,
                        item: ld.a_2<*, *>,
                    ) {
                        // Other item types bound to the same holder do nothing here.
                        if (item is BitmapItem) {
                            // The gate is checked before onBackClicked, so a refused click neither
                            // closes the screen nor selects a location.
                            if (!isClickEnabled()) return
                            onBackClicked()
                            // Bitmap rows carry no city fields, so the four-value Location is
                            // always used here.
                            val location = Location(
                                item.code,
                                item.name,
                                item.flag,
                                item.localName,
                            )
                            viewModel.selectLocation(location)
                        }
                    }
                })
                o0(object : md.a_2<ld.a_2<*, *>>() {
                    override fun a(viewHolder: RecyclerView.ViewHolder): View? {
                        // The whole row view of EmptyViewHolder is the tap target, not a child
                        // view.
                        return if (viewHolder is EmptyViewHolder) {
                            viewHolder.itemView
                        } else {
                            null
                        }
                    }

                    override fun c(
                        v: View,
                        i: Int,
                        fa: hd.b_2<ld.a_2<*, *>>,
                        item: ld.a_2<*, *>,
                    ) {
                        if (item is EmptyItem) {
                            if (!isClickEnabled()) return
                            onBackClicked()
                            // An EmptyItem row asks the view model to pick a location itself
                            // rather than building a Location.
                            viewModel.selectOptimalLocation()
                        }
                    }
                })
                o0(object : md.a_2<ld.a_2<*, *>>() {
                    override fun a(viewHolder: RecyclerView.ViewHolder): View? {
                        // ItemInfoViewHolder rows are tapped through their info container.
                        return if (viewHolder is ItemInfoViewHolder) {
                            viewHolder.itemView.findViewById<FrameLayout>(R.id.item_info_container)
                        } else {
                            null
                        }
                    }

                    override fun c(
                        v: View,
                        i: Int,
                        fa: hd.b_2<ld.a_2<*, *>>,
                        item: ld.a_2<*, *>,
                    ) {
                        if (item is ItemInfoItem) {
                            if (!isClickEnabled()) return
                            onBackClicked()
                            // A city-level Location is built only when both cityName and cityCode
                            // are non-empty; example: cityName "Lyon" with an empty cityCode falls
                            // back to the four-value country Location.
                            val location = if (item.cityName.isNotEmpty() && item.cityCode.isNotEmpty()) {
                                Location(
                                    item.code,
                                    item.name,
                                    item.flag,
                                    item.localName,
                                    item.cityName,
                                    item.cityCode,
                                    item.cityLocalName,
                                    item.cityFlag,
                                )
                            } else {
                                Location(
                                    item.code,
                                    item.name,
                                    item.flag,
                                    item.localName,
                                )
                            }
                            viewModel.selectLocation(location)
                        }
                    }
                })

                // Click listener for LocationViewHolder
                o0(object : md.a_2<ld.a_2<*, *>>() {
                    override fun a(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is LocationViewHolder) {
                            // Same city rule as the ItemInfoItem hook, applied to LocationItem
                            // rows tapped through their location container.
                            viewHolder.itemView.findViewById<FrameLayout>(R.id.location_container)
                        } else {
                            null
                        }
                    }

                    override fun c(
                        v: View,
                        i: Int,
                        fa: hd.b_2<ld.a_2<*, *>>,
                        item: ld.a_2<*, *>,
                    ) {
                        if (item is LocationItem) {
                            if (!isClickEnabled()) return
                            onBackClicked()
                            // Both city fields must be non-empty for the eight-value constructor;
                            // otherwise the city data is dropped.
                            val location = if (item.cityName.isNotEmpty() && item.cityCode.isNotEmpty()) {
                                Location(
                                    item.code,
                                    item.name,
                                    item.flag,
                                    item.localName,
                                    item.cityName,
                                    item.cityCode,
                                    item.cityLocalName,
                                    item.cityFlag,
                                )
                            } else {
                                Location(
                                    item.code,
                                    item.name,
                                    item.flag,
                                    item.localName,
                                )
                            }
                            viewModel.selectLocation(location)
                        }
                    }
                })

                // Favorite click listener for BitmapViewHolder
                o0(object : md.a_2<ld.a_2<*, *>>() {
                    // Same holder type as the first hook, but this one listens on the favorite
                    // icon, so a tap on the icon and a tap on the container reach different
                    // handlers.
                    override fun a(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is BitmapViewHolder) {
                            viewHolder.itemView.findViewById<ImageView>(R.id.bitmap_favorite)
                        } else {
                            null
                        }
                    }

                    override fun c(
                        v: View,
                        i: Int,
                        fastAdapter: hd.b_2<ld.a_2<*, *>>,
                        item: ld.a_2<*, *>,
                    ) {
                        // Unlike the selection hooks, favorite hooks do not check isClickEnabled
                        // and do not close the screen.
                        if (item is BitmapItem) {
                            // Collects every favoriteKey changed by this tap so addFavorite is
                            // called once with all of them.
                            val favoritesMap = mutableMapOf<String, Boolean>()

                            // The flag is flipped before anything else, so every later check and
                            // copy uses the new value.
                            item.isFavorite = !item.isFavorite

                            // The f() value is halved with integer division to find a related row;
                            // example: 85 gives 42. A result of -1 from a means no such row and
                            // skips the parent update.
                            val index = rootItemAdapter.a(item.f() / 2)
                            if (index != -1) {
                                val parentItem = rootItemAdapter.h(index)
                                if (parentItem is ToggleItem) {
                                    // A ToggleItem found this way takes the new flag, and so do
                                    // its ItemInfoItem children, each of whose keys is recorded in
                                    // the map.
                                    parentItem.isFavorite = item.isFavorite
                                    for (subItem in parentItem.c()) {
                                        if (subItem is ItemInfoItem) {
                                            subItem.isFavorite = item.isFavorite
                                            favoritesMap[subItem.favoriteKey] = item.isFavorite
                                        }
                                    }
                                }
                            }

                            favoritesMap[item.favoriteKey] = item.isFavorite

                            // Becoming a favorite, or changing a row outside the favorites list,
                            // needs only an in-place rebind of row i.
                            if (item.isFavorite || !item.isInFavorites) {
                                fastAdapter.b0(i, ItemInfoItem.changePayload())
                            } else if (item.c() != null) {
                                // Unfavoriting a row inside the favorites list that has a non-null
                                // c() refreshes each element by its own halved f() value.
                                for (subItem in item.c()) {
                                    refreshItemByIdentifier(fastAdapter, expandableExtension, subItem.f() / 2)
                                }
                            } else {
                                // With no c() elements the row's f() entries are removed, the row
                                // found by the halved value is passed to o with false, and that
                                // row is refreshed.
                                removeItemsByIdentifier(
                                    fastAdapter,
                                    expandableExtension,
                                    item.f(),
                                    true,
                                    true,
                                )
                                expandableExtension.o(
                                    rootItemAdapter.a(item.f() / 2),
                                    false,
                                )
                                refreshItemByIdentifier(fastAdapter, expandableExtension, item.f() / 2)
                            }

                            // Runs on every branch, so in the first branch row i is rebound twice.
                            fastAdapter.b0(i, ItemInfoItem.changePayload())

                            // A row outside the favorites list that is no longer a favorite also
                            // has the entries under its doubled f() value removed; example: 42
                            // gives 84.
                            if (!item.isFavorite && !item.isInFavorites) {
                                removeItemsByIdentifier(
                                    fastAdapter,
                                    expandableExtension,
                                    item.f() * 2,
                                    true,
                                    true,
                                )
                            }
                            // Sent after all list changes, with the item's own key last in the
                            // map.
                            viewModel.addFavorite(favoritesMap)
                        }
                    }
                })

                // Favorite click listener for ArrowViewHolder
                o0(object : md.a_2<ld.a_2<*, *>>() {
                    override fun a(viewHolder: RecyclerView.ViewHolder): View? {
                        // ArrowViewHolder rows expose their favorite button through this view.
                        return if (viewHolder is ArrowViewHolder) {
                            viewHolder.itemView.findViewById<ImageView>(R.id.favorite_button)
                        } else {
                            null
                        }
                    }

                    override fun c(
                        v: View,
                        i: Int,
                        fastAdapter: hd.b_2<ld.a_2<*, *>>,
                        item: ld.a_2<*, *>,
                    ) {
                        if (item is ArrowItem) {
                            val favoritesMap = mutableMapOf<String, Boolean>()

                            // Checked before the flag flips: only a row that is a favorite and
                            // sits in the favorites list enters this branch.
                            if (item.isFavorite && item.isInFavorites) {
                                val index = rootItemAdapter.a(item.f() / 2)
                                if (index != -1) {
                                    val parentItem = rootItemAdapter.h(index)
                                    if (parentItem is ArrowItem) {
                                        // Here item.isFavorite is true, so the parent and every
                                        // LocationItem child are set to false and each child is
                                        // refreshed by its halved f() value.
                                        parentItem.isFavorite = !item.isFavorite
                                        for (subItem in parentItem.c()) {
                                            if (subItem is LocationItem) {
                                                subItem.isFavorite = !item.isFavorite
                                                refreshItemByIdentifier(
                                                    fastAdapter,
                                                    expandableExtension,
                                                    subItem.f() / 2,
                                                )
                                            }
                                        }
                                        // When a() is true, l is called on row i before the
                                        // removal, and the row's f() entries are then removed.
                                        if (item.a()) {
                                            expandableExtension.l(i, true)
                                        }
                                        removeItemsByIdentifier(
                                            fastAdapter,
                                            expandableExtension,
                                            item.f(),
                                            true,
                                            true,
                                        )
                                    }
                                    // Runs whenever the halved lookup found a row, whether or not
                                    // that row was an ArrowItem.
                                    refreshItemByIdentifier(fastAdapter, expandableExtension, item.f() / 2)
                                }
                            } else {
                                // Every other case only rebinds row i.
                                fastAdapter.b0(i, ItemInfoItem.changePayload())
                            }

                            // Counts rows removed below, so the final o call can use a position
                            // that still matches after the list shrank.
                            var subItemsClosed = 0
                            if (item.isFavorite && !item.isInFavorites) {
                                // The row at the position of the doubled f() value is checked with
                                // a(), and l runs on it before its entries are removed.
                                if (rootItemAdapter.h(fastAdapter.S(item.f() * 2)).a()) {
                                    expandableExtension.l(
                                        fastAdapter.S(item.f() * 2),
                                        true,
                                    )
                                }
                                // The size of the removed list becomes the position offset;
                                // example: 3 removed rows with i equal to 10 make the last call
                                // use position 7.
                                subItemsClosed = removeItemsByIdentifier(
                                        fastAdapter,
                                        expandableExtension,
                                        item.f() * 2,
                                        true,
                                        true,
                                    ).size
                            }

                            // Flipped after the removals, so the checks above saw the value from
                            // before the tap.
                            item.isFavorite = !item.isFavorite

                            // With no c() elements the handler stops here, so no map is sent and o
                            // is not called.
                            if (item.c() == null) return
                            // Children are taken to sit directly below row i; example: with i
                            // equal to 5 the first three elements rebind rows 6, 7 and 8.
                            // Non-LocationItem elements still advance counter but are skipped.
                            for ((counter, favorite) in item.c().withIndex()) {
                                if (favorite is LocationItem) {
                                    favorite.isFavorite = item.isFavorite
                                    favoritesMap[favorite.favoriteKey] = item.isFavorite

                                    fastAdapter.b0(
                                        i + counter + 1,
                                        ItemInfoItem.changePayload(),
                                    )
                                }
                            }
                            fastAdapter.b0(i, ItemInfoItem.changePayload())
                            viewModel.addFavorite(favoritesMap)
                            // Uses the offset from subItemsClosed; when nothing was removed the
                            // position is i itself.
                            expandableExtension.o(i - subItemsClosed, false)
                        }
                    }
                })

                // Favorite click listener for ToggleViewHolder
                o0(object : md.a_2<ld.a_2<*, *>>() {
                    override fun a(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is ToggleViewHolder) {
                            // ToggleViewHolder rows are handled the same way as ArrowViewHolder
                            // rows, with ToggleItem parents and ItemInfoItem children in place of
                            // ArrowItem and LocationItem.
                            viewHolder.itemView.findViewById<ImageView>(R.id.toggle_favorite)
                        } else {
                            null
                        }
                    }

                    override fun c(
                        v: View,
                        i: Int,
                        fastAdapter: hd.b_2<ld.a_2<*, *>>,
                        item: ld.a_2<*, *>,
                    ) {
                        if (item is ToggleItem) {
                            val favoritesMap = mutableMapOf<String, Boolean>()

                            // Only a row that is a favorite and inside the favorites list clears
                            // the flags of the matching ToggleItem and of its ItemInfoItem
                            // children, refreshing each child.
                            if (item.isFavorite && item.isInFavorites) {
                                val index = rootItemAdapter.a(item.f() / 2)
                                if (index != -1) {
                                    val parentItem = rootItemAdapter.h(index)
                                    if (parentItem is ToggleItem) {
                                        parentItem.isFavorite = !item.isFavorite
                                        for (subItem in parentItem.c()) {
                                            if (subItem is ItemInfoItem) {
                                                subItem.isFavorite = !item.isFavorite
                                                refreshItemByIdentifier(
                                                    fastAdapter,
                                                    expandableExtension,
                                                    subItem.f() / 2,
                                                )
                                            }
                                        }

                                        // As in the ArrowItem hook, l runs on row i when a() is
                                        // true, before the row's f() entries are removed.
                                        if (item.a()) {
                                            expandableExtension.l(i, true)
                                        }

                                        removeItemsByIdentifier(
                                            fastAdapter,
                                            expandableExtension,
                                            item.f(),
                                            true,
                                            true,
                                        )
                                    }
                                    refreshItemByIdentifier(fastAdapter, expandableExtension, item.f() / 2)
                                }
                            } else {
                                fastAdapter.b0(i, ItemInfoItem.changePayload())
                            }

                            // Holds how many rows the doubled-value removal took out, to correct
                            // the position passed to o at the end.
                            var subItemsClosed = 0
                            // A favorite outside the favorites list loses the rows found under its
                            // doubled f() value.
                            if (item.isFavorite && !item.isInFavorites) {
                                if (rootItemAdapter.h(fastAdapter.S(item.f() * 2)).a()) {
                                    expandableExtension.l(
                                        fastAdapter.S(item.f() * 2),
                                        true,
                                    )
                                }
                                subItemsClosed = removeItemsByIdentifier(
                                        fastAdapter,
                                        expandableExtension,
                                        item.f() * 2,
                                        true,
                                        true,
                                    ).size
                            }

                            // The new flag is copied to each ItemInfoItem child below, and their
                            // keys go into the map.
                            item.isFavorite = !item.isFavorite

                            // No c() elements means no map is sent and o is not called.
                            if (item.c() == null) return
                            for ((counter, favorite) in item.c().withIndex()) {
                                if (favorite is ItemInfoItem) {
                                    favorite.isFavorite = item.isFavorite
                                    favoritesMap[favorite.favoriteKey] = item.isFavorite

                                    // Rebinds the child row assumed at i + counter + 1; the
                                    // counter also advances over non-ItemInfoItem elements.
                                    fastAdapter.b0(
                                        i + counter + 1,
                                        ItemInfoItem.changePayload(),
                                    )
                                }
                            }
                            fastAdapter.b0(i, ItemInfoItem.changePayload())
                            viewModel.addFavorite(favoritesMap)
                            // Example: i equal to 12 with 2 rows removed passes 10.
                            expandableExtension.o(i - subItemsClosed, false)
                        }
                    }
                })

                // Favorite click listener for LocationViewHolder
                o0(object : md.a_2<ld.a_2<*, *>>() {
                    override fun a(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is LocationViewHolder) {
                            // LocationViewHolder rows listen on their favorite button here,
                            // separately from the container hook registered earlier.
                            viewHolder.itemView.findViewById<ImageView>(R.id.favorite_button)
                        } else {
                            null
                        }
                    }

                    override fun c(
                        v: View,
                        i: Int,
                        fastAdapter: hd.b_2<ld.a_2<*, *>>,
                        item: ld.a_2<*, *>,
                    ) {
                        if (item is LocationItem) {
                            val favoritesMap = mutableMapOf<String, Boolean>()

                            // Removing a favorite from the favorites list drops its f() entries,
                            // refreshes the row found by the halved value and runs
                            // expandDefaultSections again.
                            if (item.isFavorite && item.isInFavorites) {
                                removeItemsByIdentifier(
                                    fastAdapter,
                                    expandableExtension,
                                    item.f(),
                                    true,
                                    true,
                                )
                                refreshItemByIdentifier(fastAdapter, expandableExtension, item.f() / 2)
                                Log.d("double", Unit.toString())
                                expandDefaultSections()
                            } else {
                                // Any other starting state only rebinds row i before the flag
                                // flips.
                                fastAdapter.b0(i, ItemInfoItem.changePayload())
                            }

                            // The flag flips and the new value is stored under this row's key.
                            item.isFavorite = !item.isFavorite
                            favoritesMap[item.favoriteKey] = item.isFavorite

                            val index = rootItemAdapter.a(item.f() / 2)
                            if (index != -1) {
                                // The parent is read from the row found by the halved f() value;
                                // an ArrowItem parent takes the new flag, is rebound at its own
                                // position and is passed to o with false there.
                                val parent = rootItemAdapter.h(index).parent
                                if (parent is ArrowItem) {
                                    parent.isFavorite = item.isFavorite
                                    fastAdapter.b0(
                                        rootItemAdapter.a(parent.f()),
                                        ItemInfoItem.changePayload(),
                                    )
                                    expandableExtension.o(
                                        rootItemAdapter.a(parent.f()),
                                        false,
                                    )
                                }
                            }

                            fastAdapter.b0(i, ItemInfoItem.changePayload())

                            // A row outside the favorites list that is no longer a favorite loses
                            // the entries under its doubled f() value.
                            if (!item.isFavorite && !item.isInFavorites) {
                                removeItemsByIdentifier(
                                    fastAdapter,
                                    expandableExtension,
                                    item.f() * 2,
                                    true,
                                    true,
                                )
                            }

                            if (!item.isInFavorites) {
                                // The parent must be null or an ArrowItem for this cast; a null
                                // parent skips the recount.
                                val arrowLocationItem =
                                    item.parent as ArrowItem?
                                if (arrowLocationItem != null) {
                                    // Example: a parent with 4 children of which 3 are favorite
                                    // LocationItems ends up not favorite, and 4 of 4 makes it
                                    // favorite; a child of another type keeps it false.
                                    val favoriteSubItems = arrowLocationItem.c().filter {
                                        it is LocationItem && it.isFavorite
                                    }

                                    // The parent is a favorite when all of its sub items are
                                    arrowLocationItem.isFavorite =
                                        arrowLocationItem.c().size == favoriteSubItems.size

                                    // The expanded state is read before the rebind so o runs only
                                    // when the parent was expanded.
                                    val isExpanded = arrowLocationItem.a()
                                    val index = rootItemAdapter.a(
                                        arrowLocationItem.f(),
                                    )
                                    fastAdapter.b0(
                                        index,
                                        ItemInfoItem.changePayload(),
                                    )

                                    if (isExpanded) expandableExtension.o(index, false)
                                }
                            }
                            Log.d("favoriteLocations", "after onClick expand ${expandableExtension.p().size}")

                            // Here the map holds only this row's key, since the parent's new flag
                            // is not recorded.
                            viewModel.addFavorite(favoritesMap)
                        }
                    }
                })

                // Favorite click listener for ItemInfoViewHolder
                o0(object : md.a_2<ld.a_2<*, *>>() {
                    override fun a(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is ItemInfoViewHolder) {
                            // ItemInfoViewHolder rows listen on their favorite icon here.
                            viewHolder.itemView.findViewById<ImageView>(R.id.item_info_favorite)
                        } else {
                            null
                        }
                    }

                    override fun c(
                        v: View,
                        i: Int,
                        fastAdapter: hd.b_2<ld.a_2<*, *>>,
                        item: ld.a_2<*, *>,
                    ) {
                        if (item is ItemInfoItem) {
                            val favoritesMap = mutableMapOf<String, Boolean>()
                            // Mirrors the LocationItem favorite hook, with ToggleItem as the
                            // parent type.
                            if (item.isFavorite && item.isInFavorites) {
                                removeItemsByIdentifier(
                                    fastAdapter,
                                    expandableExtension,
                                    item.f(),
                                    true,
                                    true,
                                )

                                refreshItemByIdentifier(fastAdapter, expandableExtension, item.f() / 2)

                                expandDefaultSections()
                            } else {
                                fastAdapter.b0(i, ItemInfoItem.changePayload())
                            }

                            item.isFavorite = !item.isFavorite
                            favoritesMap[item.favoriteKey] = item.isFavorite

                            // A ToggleItem parent of the row found by the halved f() value takes
                            // the new flag, is rebound and is passed to o with false at its own
                            // position.
                            val index = rootItemAdapter.a(item.f() / 2)
                            if (index != -1) {
                                val parent = rootItemAdapter.h(index).parent
                                if (parent is ToggleItem) {
                                    parent.isFavorite = item.isFavorite
                                    fastAdapter.b0(
                                        rootItemAdapter.a(parent.f()),
                                        ItemInfoItem.changePayload(),
                                    )
                                    expandableExtension.o(
                                        rootItemAdapter.a(parent.f()),
                                        false,
                                    )
                                }
                            }

                            fastAdapter.b0(i, ItemInfoItem.changePayload())

                            // Unfavoriting outside the favorites list also removes the entries
                            // under the doubled f() value.
                            if (!item.isFavorite && !item.isInFavorites) {
                                removeItemsByIdentifier(
                                    fastAdapter,
                                    expandableExtension,
                                    item.f() * 2,
                                    true,
                                    true,
                                )
                            }

                            // Outside the favorites list the parent is cast straight to ToggleItem
                            // without a null check, so these rows must have a ToggleItem parent.
                            if (!item.isInFavorites) {
                                val favoriteArrowLocationItem =
                                    item.parent as ToggleItem
                                val favoriteSubItems = favoriteArrowLocationItem.c().filter {
                                    it is ItemInfoItem && it.isFavorite
                                }

                                // The parent is a favorite only when every child counts as a
                                // favorite ItemInfoItem; example: 2 of 5 leaves it false.
                                favoriteArrowLocationItem.isFavorite =
                                    favoriteArrowLocationItem.c().size == favoriteSubItems.size
                                val isExpanded = favoriteArrowLocationItem.a()
                                val index = rootItemAdapter.a(
                                    favoriteArrowLocationItem.f(),
                                )
                                fastAdapter.b0(index, ItemInfoItem.changePayload())

                                // o is called only when the parent was expanded before its row was
                                // rebound.
                                if (isExpanded) expandableExtension.o(index, false)
                            }

                            // Only this row's key is sent; the parent's recomputed flag stays
                            // local.
                            viewModel.addFavorite(favoritesMap)
                        }
                    }
                })
            }
        // The list is attached before the items are loaded, so the rebinds below reach the new
        // adapter.
        views.locationList.adapter = fastAdapter
        rootItemAdapter.C(allLocationsItems)
        fastAdapter.Z()
        // The fixed constant is passed unchanged through a and s, and the result goes to n before
        // the default sections are handled.
        expandableExtension.n(
            rootItemAdapter.s(
                rootItemAdapter.a(-204383393),
            ),
        )
        // Runs last so it sees the rows produced by the calls above.
        expandDefaultSections()
    }

    /**
     * Displays the search results in the adapter.
     *
     * @param items The list of filtered items.
     * @param query The search query.
     */
    private fun showSearchResults(items: List<kd.a_2<*, *, *>>, query: String) {
        // The predicate is set anew on every call. BitmapItem rows match on name, localName or any
        // keyword, ignoring case; example: "par" matches a name of "Paris". A null constraint
        // becomes the text "null" through toString.
        rootItemAdapter.u().b(object : hd.m_2.a_2<kd.a_2<*, *, *>> {
            override fun a(
                item: kd.a_2<*, *, *>,
                constraint: CharSequence?,
            ): Boolean {
                if (item is BitmapItem) {
                    return item.name.contains(constraint.toString(), true) ||
                        item.localName.contains(constraint.toString(), true) ||
                        item.keywords.firstOrNull { it.contains(constraint.toString(), true) } != null
                }
                // LocationItem rows match on city fields and keywords only, not on the country
                // name.
                if (item is LocationItem) {
                    return item.cityName.contains(constraint.toString(), true) ||
                        item.cityLocalName.contains(constraint.toString(), true) ||
                        item.keywords.firstOrNull { it.contains(constraint.toString(), true) } != null
                }
                // EmptyItem rows always pass, and every other row type is filtered out.
                if (item is EmptyItem) {
                    return true
                }
                return false
            }
        })
        rootItemAdapter.u()
            .c(object : md.d_2<kd.a_2<*, *, *>> {
                // Nothing is done in a.
                override fun a() {
                }

                override fun b(
                    constraint: CharSequence?,
                    filteredItems: List<kd.a_2<*, *, *>>?,
                ) {
                    // A null result list is treated as one row, which shows the options layout;
                    // example: 3 filtered rows hide it.
                    updateLayoutVisibility(filteredItems?.size ?: 1)
                }
            })
        // An empty query skips setSearchQuery, so the previous query stays applied to
        // rootItemAdapter.
        if (query.isNotEmpty()) setSearchQuery(query)
        // The new items are set with D and false, and then every row is rebound.
        rootItemAdapter.D(items, false)
        fastAdapter.notifyDataSetChanged()
        // When j() returns 0 after loading, a toast shows the no-match message with the query
        // inserted.
        if (rootItemAdapter.j() == 0) {
            val str = getString(R.string.message_no_matches_found_location, query)
            showToast(str)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The views are built only when an activity is attached, and they must exist before
        // initViews reads searchInput.
        activity?.let { act ->
            views.createView(fj.e_2.b(act, act))
        }
        ListDecoration()
        ListAnimation()
        // Runs after createView so the search listener and toolbar click attach to the new views.
        initViews()
        return views.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The enter transition waits at most 100 ms and then starts on its own.
        postponeEnterTransition(100L, TimeUnit.MILLISECONDS)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // All collectors run on the view lifecycle scope and stop with the view; each launch below
        // collects one flow independently.
        viewLifecycleOwner.lifecycleScope.j {
            launch {
                // Every refresh emission first asks the VPN view model to reconnect if needed,
                // then closes the screen.
                viewModel.refreshFlow.collect {
                    sharedViewModel.reconnectVpnIfNeed()
                    dismissFragment()
                }
            }
            launch {
                // Each full list rebuilds the adapters, then this block stays inside the
                // searchItemsFlow collect, applying the current query on every emission; the outer
                // block does not return while that inner collect runs.
                viewModel.allItemsFlowInstance.collect { allLocationsItems ->
                    setupAdapters(allLocationsItems)
                    viewModel.searchItemsFlow.collect {
                        setSearchQuery(getQuery())
                    }
                }
            }
            launch {
                // Empty lists are ignored, so the current rows stay on screen.
                viewModel.favoriteItemsFlow.collect {
                    if (it.isNotEmpty()) {
                        showRootItems(it)
                    }
                }
            }
            launch {
                // The current query is read at each emission and passed on, so the toast and
                // filter use the latest text.
                viewModel.filteredItemsFlow.collect { items ->
                    showSearchResults(items, getQuery())
                }
            }
            launch {
                viewModel.selectedItemFlowInstance.collect { selectedItem ->
                    val recyclerViewIndex = 0
                    // Row 0 decides the case: a section SpacerItem at the top or some other row.
                    val favoriteLocationsSectionItem =
                        rootItemAdapter.h(recyclerViewIndex)
                    // A selection with non-null c() while row 0 is not a SpacerItem is inserted at
                    // row 0 with n, followed by e and expandDefaultSections.
                    if (selectedItem.c() != null && favoriteLocationsSectionItem !is SpacerItem) {
                        Log.d("favoriteLocations", "add list")

                        rootItemAdapter.n(recyclerViewIndex, selectedItem)

                        expandableExtension.e()

                        expandDefaultSections()
                    } else {
                        // f() values of the positions listed by p() are saved before any change,
                        // so they can be turned back into positions after rows shift.
                        val expandedItems = mutableListOf<Long>()
                        for (position in expandableExtension.p()) {
                            expandedItems.add(rootItemAdapter.h(position).f())
                        }

                        // A selection that fails the first check while row 0 is not a SpacerItem
                        // leaves the list unchanged.
                        if (favoriteLocationsSectionItem is SpacerItem) {
                            if (favoriteLocationsSectionItem.id == "ALL LOCATIONS" && selectedItem.c() != null) {
                                Log.d(
                                    "favoriteLocations",
                                    "item.id == \"ALL LOCATIONS\" && locations.getSubItems() != null",
                                )

                                // When row 0 is the all-locations section and the selection has
                                // c() elements, the section stops being the top one.
                                favoriteLocationsSectionItem.isTopSection = false
                                val layoutManager = views.locationList.layoutManager as LinearLayoutManager
                                val first = layoutManager.a2()

                                // With a2() below 3, row 0 is rebound with a0 and E2 is called
                                // with 0 and 0 before the selection is inserted at row 0.
                                if (first < 3) {
                                    fastAdapter.a0(0)
                                    layoutManager.E2(0, 0)
                                }

                                rootItemAdapter.n(recyclerViewIndex, selectedItem)
                            } else if (favoriteLocationsSectionItem.id == "ALL LOCATIONS" && selectedItem.c() == null) {
                                Log.d(
                                    "favoriteLocations",
                                    "item.id == \"ALL LOCATIONS\" && locations.getSubItems() == null",
                                )

                                // A selection without c() elements makes the all-locations section
                                // the top one again; the section row is rebound only when a2() is
                                // below 3.
                                favoriteLocationsSectionItem.isTopSection = true
                                val layoutManager = views.locationList.layoutManager as LinearLayoutManager
                                val first = layoutManager.a2()

                                if (first < 3) {
                                    val position =
                                        fastAdapter.S(favoriteLocationsSectionItem.f())
                                    fastAdapter.a0(position)
                                }
                                expandableExtension.e()
                            } else if (favoriteLocationsSectionItem.id == "FAVORITE LOCATIONS" && selectedItem.c() != null) {
                                Log.d(
                                    "favoriteLocations",
                                    "item.id == \"FAVORITE LOCATIONS\"",
                                )

                                // With the favorites section at row 0, l runs on row 0 before z
                                // places the selection there, followed by e.
                                expandableExtension.l(
                                    recyclerViewIndex,
                                    true,
                                )

                                rootItemAdapter.z(recyclerViewIndex, selectedItem)
                                expandableExtension.e()
                            }

                            // Runs for every SpacerItem case, including a favorites section with a
                            // null c() that matched no branch above.
                            expandDefaultSections()

                            // Saved values are mapped to new positions through a and passed to o
                            // with true, so rows from before the update are handled again.
                            for (expandedItem in expandedItems) {
                                expandableExtension.o(rootItemAdapter.a(expandedItem), true)
                            }
                        }
                    }
                }
            }
            launch {
                // Each emission shows a dialog whose action button calls d2 on that dialog.
                viewModel.dialogFlow.collect {
                    showDialog(object : ActionDialogFragment.ButtonListener {
                        override fun onAction(dialog: DialogFragment) {
                            dialog.d2()
                        }
                    })
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the view exists.
        adjustSoftInputMode()
    }
}
