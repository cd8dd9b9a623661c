/*
 * Shows a searchable, expandable list of locations in a FastAdapter and lets the user pick a
 * location or toggle favorites. onCreateView builds the view and wires a debounced search box, and
 * onActivityCreated gets LocationsViewModel, subscribes to its LiveData and asks it to load. The
 * first rootItems emission creates rootItemAdapter and fastAdapter and registers the click hooks,
 * so the other observers and hooks depend on that emission having come first. Clicks change item
 * flags in place, refresh the affected rows by payload, and report Location choices and
 * favorite-key maps back to the view model. The favorites observer inserts or replaces the group
 * at index 0 and then restores expansion by identifier.
 */
package com.alrelin.veepnnew.presentation.locations

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.expandable.ExpandableExtension
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.alrelin.veepnnew.AppIds
import com.alrelin.veepnnew.ExpandableHelper
import com.alrelin.veepnnew.afterTextChanged
import com.alrelin.veepnnew.domain.global.models.Location
import com.alrelin.veepnnew.presentation.global.base.BaseFragment
import com.alrelin.veepnnew.presentation.locations.adapter.items.CityItem
import com.alrelin.veepnnew.presentation.locations.adapter.items.CountryAndCityItem
import com.alrelin.veepnnew.presentation.locations.adapter.items.CountryItem
import com.alrelin.veepnnew.presentation.locations.adapter.items.DoubleCityItem
import com.alrelin.veepnnew.presentation.locations.adapter.items.DoubleCountryItem
import com.alrelin.veepnnew.presentation.locations.adapter.items.HeaderItem
import com.alrelin.veepnnew.presentation.locations.adapter.items.LocationsListItem
import com.alrelin.veepnnew.presentation.locations.adapter.holders.CityViewHolder
import com.alrelin.veepnnew.presentation.locations.adapter.holders.CountryAndCityViewHolder
import com.alrelin.veepnnew.presentation.locations.adapter.holders.CountryViewHolder
import com.alrelin.veepnnew.presentation.locations.adapter.holders.DoubleCityViewHolder
import com.alrelin.veepnnew.presentation.locations.adapter.holders.DoubleCountryViewHolder
import com.alrelin.veepnnew.presentation.locations.adapter.holders.LocationsListViewHolder
import com.alrelin.veepnnew.presentation.locations.locationslist.locations_all.LocationsListFragment
import com.alrelin.veepnnew.presentation.locations.locationslist.locations_favorite.LocationsListFavoriteFragment
import com.ralvidor.connect.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.a.a.e_2

class LocationsFragment : BaseFragment() {

    /**
     * Assigned in onActivityCreated, after onCreateView has run, so code reached from initViews
     * must read it only when an event fires.
     */
    private lateinit var locationsViewModel: LocationsViewModel

    /**
     * The pending debounced search; each text change cancels the previous job before starting a
     * new one.
     */
    private var coroutineJob: Job? = null

    /**
     * Created with the fragment; its views exist only after createView runs in onCreateView.
     */
    private val locationsView = LocationsView()

    /**
     * lateinit and assigned only in initAdapters, which runs on every non-null rootItems emission,
     * so a new adapter replaces the old one each time.
     */
    private lateinit var fastAdapter: FastAdapter<com.mikepenz.a.c.a_2<*, *>>

    /**
     * Created together with fastAdapter in initAdapters; every observer except closeEvent and
     * rootItems uses it, so they rely on rootItems having been delivered first.
     */
    private lateinit var rootItemAdapter: ItemAdapter<com.mikepenz.a.b.a.a_2<*, *, *>>

    /**
     * One instance for the fragment's life, added to each FastAdapter that initAdapters builds, so
     * expandedItems is read from the same object across rebuilds.
     */
    private val expandableExtension = ExpandableExtension<com.mikepenz.a.c.a_2<*, *>>()

    private var locationsListFragment: LocationsListFragment? = null

    private var locationsListFavoriteFragment: LocationsListFavoriteFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The view is built only while the fragment has an activity; without one, createView is
        // skipped and rootView() is returned as it stands.
        activity?.let {
            locationsView.createView(e_2.a(it, it))
        }
        locationsListFragment = LocationsListFragment()
        locationsListFavoriteFragment = LocationsListFavoriteFragment()
        // initViews only registers listeners here; the search listener reads locationsViewModel
        // when its coroutine runs, not when it is registered.
        initViews()

        return locationsView.rootView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs before the view model is obtained; it only changes the window's soft input mode.
        startAuthorization()

        locationsViewModel = ViewModelProviders.of(this).get(LocationsViewModel::class.java)
        // Observers are registered before loadData so the values that loading produces reach the
        // handlers below.
        observeViewModel()
        locationsViewModel.loadData()
    }

    private fun initViews() {
        // The search field starts unfocused.
        locationsView.searchInput().clearFocus()

        locationsView.searchInput().afterTextChanged { query ->
            coroutineJob?.cancel()
            coroutineJob = GlobalScope.launch {
                // The query is trimmed after the pause, so "  rome " is searched as "rome".
                delay(50)
                locationsViewModel.search(query.trim())
            }
        }

        // The clear button leaves the screen through navigateBack; it does not clear the text.
        locationsView.searchBar().clearButton().setOnClickListener { navigateBack() }
    }

    private fun observeViewModel() {

        // Replaces the root rows with the list, then calls fastAdapter.d() and re-runs
        // createDismissListener over the new rows.
        fun updateRootItems(rootItems: ArrayList<com.mikepenz.a.b.a.a_2<*, *, *>>) {
            rootItemAdapter.b(rootItems)
            fastAdapter.d()
            createDismissListener()
        }

        // A null query value becomes the empty string, and whitespace is trimmed from both ends.
        fun getSearchQuery(): String {
            return locationsViewModel.searchQuery().value?.trim()
                ?: ""
        }

        // Applies a search result list: a new SearchFilter is installed each time, the query is
        // refreshed, and then the list goes to rootItemAdapter.a.
        fun showSearchResults(
            searchList: List<com.mikepenz.a.b.a.a_2<*, *, *>>,
            searchQuery: String
        ) {
            rootItemAdapter.f().a(SearchFilter())

            // An empty trimmed query skips refreshSearch, so clearing the field never shows the
            // no-matches toast from this path.
            if (searchQuery.isNotEmpty()) {
                refreshSearch(searchQuery)
            }

            rootItemAdapter.a(
                searchList,
                false
            )

            fastAdapter.d()
        }

        // A close event leaves the screen the same way the clear button does.
        locationsViewModel.closeEvent().observe(viewLifecycleOwner, Observer {
            navigateBack()
        })

        // Each non-null list rebuilds both adapters and all click hooks through initAdapters; a
        // null value is ignored.
        locationsViewModel.rootItems().observe(viewLifecycleOwner, Observer { rootItems: ArrayList<com.mikepenz.a.b.a.a_2<*, *, *>>? ->
            rootItems?.let {
                initAdapters(it)
            }
        })

        locationsViewModel.searchRootItems().observe(viewLifecycleOwner, Observer { searchLocations: ArrayList<com.mikepenz.a.b.a.a_2<*, *, *>>? ->
            searchLocations?.let {
                // The list itself is only logged; its arrival just re-runs refreshSearch with the
                // current query, which may be empty.
                Log.d("getSearchRootItem", "searchLocations $searchLocations")
                val searchQuery = getSearchQuery()
                refreshSearch(searchQuery)
            }
        })

        locationsViewModel.afterSearchRootItems().observe(viewLifecycleOwner, Observer { searchLocations: ArrayList<com.mikepenz.a.b.a.a_2<*, *, *>>? ->
            searchLocations?.let {
                Log.d("getSearchRootItem", "afterSearchLocations $searchLocations")
                // An empty list is ignored, so the rows on screen stay as they were.
                if (it.isNotEmpty()) {
                    updateRootItems(it)
                }
            }
        })

        locationsViewModel.searchResults().observe(viewLifecycleOwner,
            Observer { searchList: List<com.mikepenz.a.b.a.a_2<*, *, *>>? ->
                searchList?.let {
                    val searchQuery = getSearchQuery()
                    // The current query is read at delivery time from the view model, not captured
                    // when the search was started.
                    showSearchResults(it, searchQuery)
                }
            })

        locationsViewModel.favoriteItem().observe(viewLifecycleOwner,
            Observer { favoriteLocations: com.mikepenz.a.b.a.a_2<*, *, *>? ->
                favoriteLocations?.let { locations ->
                    Log.d("favoriteLocations", "update favorite $locations")

                    // Row 0 is read before any change, to decide whether the favorites group is
                    // inserted above a header or replaces one.
                    val item = rootItemAdapter.b(0)

                    // A favorites group with sub items and no header at row 0 is simply inserted
                    // on top; expansion is not restored in this branch.
                    if (locations.subItems != null && item !is HeaderItem) {
                        Log.d("favoriteLocations", "add list")
                        rootItemAdapter.add(0, locations)
                        expandableExtension.a()
                        createDismissListener()
                    } else {

                        // Adding or setting a row at index 0 shifts positions, so the identifiers
                        // of the rows at the expanded positions are saved first and turned back
                        // into positions afterwards.
                        val expandedIds = ArrayList<Long>()
                        for (expandedPosition in expandableExtension.expandedItems) {
                            expandedIds.add(rootItemAdapter.b(expandedPosition).e())
                        }

                        if (item is HeaderItem) {

                            // ALL LOCATIONS is at the top and favorites arrived with sub items:
                            // the header is marked as not first and the favorites group is
                            // inserted above it.
                            if (item.id == "ALL LOCATIONS" && locations.subItems != null) {
                                Log.d("favoriteLocations", "item.id == \"ALL LOCATIONS\" && locations.getSubItems() != null")

                                item.isFirst = false

                                val layoutManager = locationsView.recyclerView().layoutManager as LinearLayoutManager

                                // The extra calls on fastAdapter and the layout manager happen
                                // only while layoutManager.o() is below 3.
                                if (layoutManager.o() < 3) {
                                    fastAdapter.k(0)
                                    layoutManager.b(0, 0)
                                }

                                // After this insert, a row saved at position 0 with identifier X
                                // is at position 1; the loop at the end finds it again by X.
                                rootItemAdapter.add(0, locations)

                            } else if (item.id == "ALL LOCATIONS" && locations.subItems == null) {
                                // No favorite sub items: the ALL LOCATIONS header stays first and
                                // is flagged as such; nothing is inserted.
                                Log.d("favoriteLocations", "item.id == \"ALL LOCATIONS\" && locations.getSubItems() == null")
                                item.isFirst = true

                                val layoutManager = locationsView.recyclerView().layoutManager as LinearLayoutManager

                                if (layoutManager.o() < 3) {
                                    // The header's position is found from its identifier e(), not
                                    // assumed to be 0.
                                    fastAdapter.k(fastAdapter.a(item.e()))
                                }

                                expandableExtension.a()

                            } else if (item.id == "FAVORITE LOCATIONS" && locations.subItems != null) {
                                // A FAVORITE LOCATIONS group is already at row 0, so it is
                                // replaced in place; the call on row 0 with true comes before set,
                                // and expandableExtension.a() after it.
                                Log.d("favoriteLocations", "item.id == \"FAVORITE LOCATIONS\"")
                                expandableExtension.a(0, true)
                                rootItemAdapter.set(0, locations)
                                expandableExtension.a()
                            }

                            // Runs for every header case, including a FAVORITE LOCATIONS header
                            // with no sub items, where nothing else changed.
                            createDismissListener()

                            // Logging only: prints the identifier of each expanded row and the
                            // position that identifier maps back to.
                            for (expandedPosition in expandableExtension.expandedItems) {
                                Log.d("expandableExtension", "after id = " + rootItemAdapter.b(expandedPosition).e())
                                Log.d(
                                    "expandableExtension",
                                    "after position = " + rootItemAdapter.a(
                                        rootItemAdapter.b(
                                            expandedPosition
                                        ).e()
                                    )
                                )
                            }
                            // Each saved identifier is mapped to its current position and passed
                            // to expandableExtension.b with true.
                            for (identifier in expandedIds) {
                                expandableExtension.b(
                                    rootItemAdapter.a(
                                        identifier
                                    ), true
                                )
                            }
                        }
                    }
                }
            })
    }

    /**
     * Builds a fresh ItemAdapter and FastAdapter, attaches the shared expandableExtension,
     * registers the nine click hooks, attaches the adapter to the RecyclerView and loads
     * rootItems.
     */
    private fun initAdapters(rootItems: ArrayList<com.mikepenz.a.b.a.a_2<*, *, *>>) {
        rootItemAdapter = ItemAdapter()
        // Wrap our Adapter with FastAdapter
        fastAdapter = FastAdapter.with(listOf(rootItemAdapter))

        // The same expandableExtension field is added to each new FastAdapter rather than creating
        // a new extension per rebuild.
        fastAdapter.addExtension(expandableExtension)

        // Tapping the image frame of a country-and-city row selects the whole country; onBind
        // returns null for every other holder type, so this hook attaches only to that frame.
        fastAdapter.withEventHook(object : ClickEventHook<com.mikepenz.a.c.a_2<*, *>>() {

            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return when (viewHolder) {
                    is CountryAndCityViewHolder -> {
                        viewHolder.itemView.findViewById<FrameLayout>(AppIds.IntroIds.item_location_country_and_city_image_view)
                    }
                    else -> null
                }
            }

            override fun onClick(v: View,
                                 position: Int,
                                 fastAdapter: FastAdapter<com.mikepenz.a.c.a_2<*, *>>,
                                 item: com.mikepenz.a.c.a_2<*, *>) {

                if (item is CountryAndCityItem) {
                    // Clicks are dropped while isActive is false, before handleViewClick runs.
                    if (!isActive) return

                    handleViewClick()

                    // Only the country fields are set; this Location carries no city, latitude or
                    // longitude.
                    val location = Location(
                        countryId = item.countryId,
                        countryNameAsId = item.countryNameAsId,
                        imashes = item.imashes,
                        countryName = item.countryName
                    )

                    locationsViewModel.onLocationSelected(
                        location
                    )
                }
            }
        })

        // The whole row of a locations-list entry is the click target, and the click only tells
        // the view model.
        fastAdapter.withEventHook(object : ClickEventHook<com.mikepenz.a.c.a_2<*, *>>() {

            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return when (viewHolder) {
                    is LocationsListViewHolder -> {
                        viewHolder.itemView
                    }
                    else -> null
                }
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<com.mikepenz.a.c.a_2<*, *>>, item: com.mikepenz.a.c.a_2<*, *>) {

                if (item is LocationsListItem) {
                    if (!isActive) return

                    handleViewClick()

                    locationsViewModel.onLocationsListClicked()
                }
            }
        })

        // Tapping the image frame of a city row selects that city.
        fastAdapter.withEventHook(object : ClickEventHook<com.mikepenz.a.c.a_2<*, *>>() {

            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return when (viewHolder) {
                    is CityViewHolder -> {
                        viewHolder.itemView.findViewById<FrameLayout>(AppIds.IntroIds.item_location_city_image_view)
                    }
                    else -> null
                }
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<com.mikepenz.a.c.a_2<*, *>>, item: com.mikepenz.a.c.a_2<*, *>) {

                if (item is CityItem) {
                    if (!isActive) return

                    handleViewClick()
                    // Both cityId and cityName must be non-empty for a city-level Location; with
                    // cityId "" and cityName "Paris", only the country fields are sent.
                    val location = if (item.cityId.isNotEmpty() && item.cityName.isNotEmpty()) {
                        Location(
                            countryId = item.countryId,
                            countryNameAsId = item.countryNameAsId,
                            imashes = item.imashes,
                            countryName = item.countryName,
                            cityId = item.cityId,
                            cityName = item.cityName,
                            latitude = item.latitude,
                            longitude = item.longitude
                        )
                    } else {
                        Location(
                            countryId = item.countryId,
                            countryNameAsId = item.countryNameAsId,
                            imashes = item.imashes,
                            countryName = item.countryName
                        )
                    }

                    locationsViewModel.onLocationSelected(
                        location
                    )
                }
            }
        })

        // Same selection rule as the city row, applied to the image frame of a double-city row.
        fastAdapter.withEventHook(object : ClickEventHook<com.mikepenz.a.c.a_2<*, *>>() {

            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return when (viewHolder) {
                    is DoubleCityViewHolder -> {
                        viewHolder.itemView.findViewById<FrameLayout>(AppIds.IntroIds.item_location_double_image_view)
                    }
                    else -> null
                }
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<com.mikepenz.a.c.a_2<*, *>>, item: com.mikepenz.a.c.a_2<*, *>) {

                if (item is DoubleCityItem) {
                    if (!isActive) return

                    handleViewClick()
                    val location = if (item.cityId.isNotEmpty() && item.cityName.isNotEmpty()) {
                        Location(
                            countryId = item.countryId,
                            countryNameAsId = item.countryNameAsId,
                            imashes = item.imashes,
                            countryName = item.countryName,
                            cityId = item.cityId,
                            cityName = item.cityName,
                            latitude = item.latitude,
                            longitude = item.longitude
                        )
                    } else {
                        Location(
                            countryId = item.countryId,
                            countryNameAsId = item.countryNameAsId,
                            imashes = item.imashes,
                            countryName = item.countryName
                        )
                    }
                    locationsViewModel.onLocationSelected(
                        location
                    )
                }
            }
        })

        // The favorites star of a country-and-city row: the flag is flipped first, copied to the
        // parent country and its cities, rows are refreshed, and the changed favorite keys are
        // reported.
        fastAdapter.withEventHook(object : ClickEventHook<com.mikepenz.a.c.a_2<*, *>>() {

            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return when (viewHolder) {
                    is CountryAndCityViewHolder -> {
                        viewHolder.itemView.findViewById<ImageView>(AppIds.IntroIds.item_location_country_and_city_favorites_image_view)
                    }
                    else -> null
                }
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<com.mikepenz.a.c.a_2<*, *>>, item: com.mikepenz.a.c.a_2<*, *>) {
                if (item is CountryAndCityItem) {

                    // Collects favoriteKey → new flag for every item changed in this click; it is
                    // sent to onExpansionChanged at the end.
                    val expandMap: MutableMap<String, Boolean> = mutableMapOf()

                    // Flipped before the checks below, so the conditions after it test the new
                    // value.
                    item.isFavorite = !item.isFavorite

                    // The parent is looked up with half of item.e(); Long division truncates, so
                    // both 12 and 13 look up 6.
                    val parentPos = rootItemAdapter.a(item.e() / 2)

                    // A result equal to RecyclerView.NO_POSITION (-1) means no row matched, and
                    // the parent and its cities are left unchanged.
                    if (parentPos != RecyclerView.NO_POSITION) {

                        val iItem = rootItemAdapter.b(parentPos)

                        // Only a CountryItem parent is synced; each CityItem below it gets the new
                        // flag and its key recorded, and other sub item types are skipped.
                        if (iItem is CountryItem) {
                            iItem.isFavorite = item.isFavorite

                            iItem.subItems.forEach {
                                if (it is CityItem) {
                                    it.isFavorite = item.isFavorite
                                    expandMap[it.favoriteKey] = item.isFavorite
                                }
                            }
                        }
                    }

                    // The row's own key is recorded after the cities, so for a shared key the
                    // row's value is the one kept.
                    expandMap[item.favoriteKey] = item.isFavorite

                    // Just unfavorited while shown inside the favorites group: with sub items,
                    // each city's e()/2 is passed to ExpandableHelper.toggle; without them, three
                    // steps run on the row itself.
                    if (!item.isFavorite && item.isInFavorites) {

                        item.subItems?.let { list ->

                            list.forEach { city ->

                                ExpandableHelper.toggle(
                                    fastAdapter,
                                    expandableExtension,
                                    city.e() / 2
                                )
                            }
                        } ?: run {

                            ExpandableHelper.toggle(
                                fastAdapter,
                                expandableExtension,
                                item.e(),
                                true,
                                true
                            )
                            // Between the two toggle calls, the row found through e()/2 is passed
                            // to expandableExtension.b with false.
                            expandableExtension.b(
                                rootItemAdapter.a(
                                    item.e() / 2
                                ), false
                            )

                            ExpandableHelper.toggle(
                                fastAdapter,
                                expandableExtension,
                                item.e() / 2
                            )
                        }

                    } else {
                        // Any other case only refreshes this row with the CityItem payload.
                        fastAdapter.a(position, CityItem.Payload.payloadId())
                    }

                    fastAdapter.a(position, CityItem.Payload.payloadId())

                    // Unfavorited outside the favorites group: ExpandableHelper.toggle gets twice
                    // item.e(), so 6 becomes 12.
                    if (!item.isFavorite && !item.isInFavorites) {

                        ExpandableHelper.toggle(
                            fastAdapter,
                            expandableExtension,
                            item.e() * 2,
                            true,
                            true
                        )
                    }

                    // Reports the collected keys even when the parent lookup failed and only the
                    // row's own key is present.
                    locationsViewModel.onExpansionChanged(
                        expandMap
                    )
                }
            }
        })

        // The favorites star of a double-country row. Unlike the country-and-city hook, the checks
        // run on the old flag and the flip comes later, at item.isFavorite = !item.isFavorite.
        fastAdapter.withEventHook(object : ClickEventHook<com.mikepenz.a.c.a_2<*, *>>() {

            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return when (viewHolder) {
                    is DoubleCountryViewHolder -> {
                        viewHolder.itemView.findViewById<ImageView>(AppIds.IntroIds.item_location_double_favorites_image_view)
                    }
                    else -> null
                }
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<com.mikepenz.a.c.a_2<*, *>>, item: com.mikepenz.a.c.a_2<*, *>) {
                if (item is DoubleCountryItem) {
                    val expandMap: MutableMap<String, Boolean> = mutableMapOf()

                    // A row that is a favorite and shown inside the favorites group is being
                    // removed: its parent, found through e()/2, and that parent's double cities
                    // are set to not favorite.
                    if (item.isFavorite && item.isInFavorites) {
                        val parentPos = rootItemAdapter.a(item.e() / 2)

                        if (parentPos != RecyclerView.NO_POSITION) {
                            val disItem = rootItemAdapter.b(parentPos)
                            if (disItem is DoubleCountryItem) {
                                // !item.isFavorite is false here, since this branch runs only
                                // while item.isFavorite is true.
                                disItem.isFavorite = !item.isFavorite
                                disItem.subItems.forEach {
                                    if (it is DoubleCityItem) {
                                        it.isFavorite = !item.isFavorite
                                        ExpandableHelper.toggle(
                                            fastAdapter,
                                            expandableExtension,
                                            it.e() / 2
                                        )
                                    }
                                }

                                // If item.E_() is true, the row's position is passed to
                                // expandableExtension.a with true before ExpandableHelper.toggle
                                // runs on item.e().
                                if (item.E_()) expandableExtension.a(position, true)
                                ExpandableHelper.toggle(
                                    fastAdapter,
                                    expandableExtension,
                                    item.e(),
                                    true,
                                    true
                                )
                            }
                            // Runs whenever the parent position was found, even when that row is
                            // not a DoubleCountryItem; with no parent, nothing in this branch runs
                            // and the row is not refreshed.
                            ExpandableHelper.toggle(
                                fastAdapter,
                                expandableExtension,
                                item.e() / 2
                            )
                        }
                    } else {
                        // Not a favorite in the favorites group: only this row is refreshed before
                        // the flag changes.
                        fastAdapter.a(position, CityItem.Payload.payloadId())
                    }
                    // Still a favorite but outside the favorites group, so this click will
                    // unfavorite it: ExpandableHelper.toggle gets twice item.e().
                    if (item.isFavorite && !item.isInFavorites) {
                        ExpandableHelper.toggle(
                            fastAdapter,
                            expandableExtension,
                            item.e() * 2,
                            true,
                            true
                        )
                    }

                    // From here on isFavorite holds the new value, which is copied to the sub
                    // items below.
                    item.isFavorite = !item.isFavorite

                    // With null sub items, none of the rest runs: no refresh of this row, no
                    // report to the view model, and no expandableExtension call.
                    item.subItems?.let { subItem ->
                        subItem.forEachIndexed { index, disItem ->
                            if (disItem is DoubleCityItem) {
                                disItem.isFavorite = item.isFavorite
                                expandMap[disItem.favoriteKey] = item.isFavorite
                                // Sub items are taken to sit directly below the row, so a row at
                                // position 4 with three cities refreshes rows 5, 6 and 7.
                                fastAdapter.a(
                                    position + index + 1,
                                    CityItem.Payload.payloadId()
                                )
                            }
                        }

                        fastAdapter.a(
                            position,
                            CityItem.Payload.payloadId()
                        )

                        locationsViewModel.onExpansionChanged(
                            expandMap
                        )

                        // After the refreshes, the row's own position is passed to
                        // expandableExtension.b with false.
                        expandableExtension.b(
                            position, false
                        )
                    }
                }
            }
        })

        // Same steps as the double-country star, applied to CountryItem rows, their CityItem sub
        // items and the country favorites image.
        fastAdapter.withEventHook(object : ClickEventHook<com.mikepenz.a.c.a_2<*, *>>() {

            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return when (viewHolder) {
                    is CountryViewHolder -> {
                        viewHolder.itemView.findViewById<ImageView>(AppIds.IntroIds.item_location_country_favorites_image_view)
                    }
                    else -> null
                }
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<com.mikepenz.a.c.a_2<*, *>>, item: com.mikepenz.a.c.a_2<*, *>) {
                if (item is CountryItem) {
                    val expandMap: MutableMap<String, Boolean> = mutableMapOf()

                    // Favorite and shown in the favorites group: parent and cities are set to not
                    // favorite and toggled as in the double-country hook.
                    if (item.isFavorite && item.isInFavorites) {
                        val parentPos = rootItemAdapter.a(item.e() / 2)

                        if (parentPos != RecyclerView.NO_POSITION) {
                            val disItem = rootItemAdapter.b(parentPos)
                            if (disItem is CountryItem) {
                                disItem.isFavorite = !item.isFavorite
                                disItem.subItems.forEach {
                                    if (it is CityItem) {
                                        it.isFavorite = !item.isFavorite
                                        ExpandableHelper.toggle(
                                            fastAdapter,
                                            expandableExtension,
                                            it.e() / 2
                                        )
                                    }
                                }

                                // If item.E_() is true, the row's position is passed to
                                // expandableExtension.a with true before ExpandableHelper.toggle
                                // runs on item.e().
                                if (item.E_()) expandableExtension.a(position, true)
                                ExpandableHelper.toggle(
                                    fastAdapter,
                                    expandableExtension,
                                    item.e(),
                                    true,
                                    true
                                )
                            }
                            // Runs whenever the parent was found, whatever its type; a missing
                            // parent leaves this branch without refreshing the row.
                            ExpandableHelper.toggle(
                                fastAdapter,
                                expandableExtension,
                                item.e() / 2
                            )
                        }
                    } else {
                        fastAdapter.a(position, CityItem.Payload.payloadId())
                    }
                    // Still a favorite outside the favorites group: ExpandableHelper.toggle gets
                    // twice item.e() before the flag is flipped.
                    if (item.isFavorite && !item.isInFavorites) {
                        ExpandableHelper.toggle(
                            fastAdapter,
                            expandableExtension,
                            item.e() * 2,
                            true,
                            true
                        )
                    }

                    // The new flag is what the CityItem sub items and the expandMap entries
                    // receive.
                    item.isFavorite = !item.isFavorite

                    // Null sub items skip the refreshes, the report to the view model and the
                    // expandableExtension call.
                    item.subItems?.let { subItem ->
                        subItem.forEachIndexed { index, disItem ->
                            if (disItem is CityItem) {
                                disItem.isFavorite = item.isFavorite
                                expandMap[disItem.favoriteKey] = item.isFavorite
                                // Rows right below the country are refreshed by index, so sub
                                // items are taken to follow it directly.
                                fastAdapter.a(
                                    position + index + 1,
                                    CityItem.Payload.payloadId()
                                )
                            }
                        }

                        fastAdapter.a(
                            position,
                            CityItem.Payload.payloadId()
                        )

                        locationsViewModel.onExpansionChanged(
                            expandMap
                        )

                        expandableExtension.b(
                            position, false
                        )
                    }
                }
            }
        })

        // The favorites star of a double-city row: the city's flag is flipped, the parent
        // double-country flag is recomputed, rows are refreshed, and the city's key is reported.
        fastAdapter.withEventHook(object : ClickEventHook<com.mikepenz.a.c.a_2<*, *>>() {

            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return when (viewHolder) {
                    is DoubleCityViewHolder -> {
                        viewHolder.itemView.findViewById<ImageView>(AppIds.IntroIds.item_location_double_favorites_image_view)
                    }
                    else -> null
                }
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<com.mikepenz.a.c.a_2<*, *>>, item: com.mikepenz.a.c.a_2<*, *>) {

                if (item is DoubleCityItem) {

                    val expandMap: MutableMap<String, Boolean> = mutableMapOf()

                    // Tested before the flip: a favorite shown inside the favorites group gets
                    // toggled on item.e() and item.e()/2, then createDismissListener re-runs.
                    if (item.isFavorite && item.isInFavorites) {

                        ExpandableHelper.toggle(
                            fastAdapter,
                            expandableExtension,
                            item.e(),
                            true,
                            true
                        )
                        ExpandableHelper.toggle(
                            fastAdapter,
                            expandableExtension,
                            item.e() / 2
                        )
                        Log.d("double", Unit.toString())

                        createDismissListener()
                    } else {
                        fastAdapter.a(position, CityItem.Payload.payloadId())
                    }

                    // The flip happens after the branch above, so every later check sees the new
                    // value.
                    item.isFavorite = !item.isFavorite

                    expandMap[item.favoriteKey] = item.isFavorite

                    // Half of item.e() is used for the lookup, truncated as Long division;
                    // NO_POSITION (-1) skips the parent update.
                    val parentPos = rootItemAdapter.a(item.e() / 2)

                    if (parentPos != RecyclerView.NO_POSITION) {

                        // F_() of the found row is checked, not the row itself, before its flag is
                        // set.
                        val iItem = rootItemAdapter.b(parentPos).F_()

                        if (iItem is DoubleCountryItem) {
                            iItem.isFavorite = item.isFavorite

                            fastAdapter.a(
                                rootItemAdapter.a(iItem.e()),
                                CityItem.Payload.payloadId()
                            )

                            // The parent's row is refreshed and its position passed to
                            // expandableExtension.b with false; both positions come from the
                            // parent's identifier.
                            expandableExtension.b(
                                rootItemAdapter.a(iItem.e()), false
                            )
                        }
                    }

                    fastAdapter.a(position, CityItem.Payload.payloadId())

                    // Newly unfavorited outside the favorites group: ExpandableHelper.toggle gets
                    // twice item.e().
                    if (!item.isFavorite && !item.isInFavorites) {

                        ExpandableHelper.toggle(
                            fastAdapter,
                            expandableExtension,
                            item.e() * 2,
                            true,
                            true
                        )
                    }

                    // Outside the favorites group the parent's flag is recomputed from all its
                    // cities, replacing the value set above.
                    if (!item.isInFavorites) {
                        // F_() must return a DoubleCountryItem here, or the cast throws
                        // ClassCastException.
                        val doubleCountryItem = item.F_() as DoubleCountryItem

                        val favoriteCities = doubleCountryItem.subItems.filter {
                            it is DoubleCityItem && it.isFavorite
                        }

                        // The parent counts as a favorite only when every sub item is a favorite
                        // DoubleCityItem: with 3 cities of which 2 are favorites it is false, with
                        // all 3 it is true, and with no sub items 0 equals 0, so it is true.
                        if (doubleCountryItem.subItems.size != favoriteCities.size) {
                            doubleCountryItem.isFavorite = false
                        } else {
                            doubleCountryItem.isFavorite = true
                        }

                        // E_() is read before the refresh so the call on expandableExtension.b
                        // afterwards depends on the state before it.
                        val isExpand = doubleCountryItem.E_()

                        // This local position shadows the click parameter, so from here it is the
                        // parent's row, not the city's.
                        val position = rootItemAdapter.a(doubleCountryItem.e())

                        fastAdapter.a(
                            position,
                            CityItem.Payload.payloadId()
                        )

                        if (isExpand) {
                            expandableExtension.b(
                                position, false
                            )
                        }
                    }
                    Log.d("favoriteLocations", "after onClick expand ${expandableExtension.expandedItems.size}")

                    locationsViewModel.onExpansionChanged(
                        expandMap
                    )
                }
            }
        })

        // Same steps as the double-city star, applied to CityItem rows and a CountryItem parent
        // found through F_().
        fastAdapter.withEventHook(object : ClickEventHook<com.mikepenz.a.c.a_2<*, *>>() {

            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return when (viewHolder) {
                    is CityViewHolder -> {
                        viewHolder.itemView.findViewById<ImageView>(AppIds.IntroIds.item_location_city_favorites_image_view)
                    }
                    else -> null
                }
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<com.mikepenz.a.c.a_2<*, *>>, item: com.mikepenz.a.c.a_2<*, *>) {

                if (item is CityItem) {

                    val expandMap: MutableMap<String, Boolean> = mutableMapOf()

                    // A favorite city inside the favorites group is toggled on item.e() and
                    // item.e()/2 before its flag flips.
                    if (item.isFavorite && item.isInFavorites) {

                        ExpandableHelper.toggle(
                            fastAdapter,
                            expandableExtension,
                            item.e(),
                            true,
                            true
                        )
                        ExpandableHelper.toggle(
                            fastAdapter,
                            expandableExtension,
                            item.e() / 2
                        )

                        createDismissListener()
                    } else {
                        fastAdapter.a(position, CityItem.Payload.payloadId())
                    }

                    item.isFavorite = !item.isFavorite

                    expandMap[item.favoriteKey] = item.isFavorite

                    // A parent lookup returning NO_POSITION (-1) leaves the country unchanged.
                    val parentPos = rootItemAdapter.a(item.e() / 2)

                    if (parentPos != RecyclerView.NO_POSITION) {

                        val iItem = rootItemAdapter.b(parentPos).F_()

                        // The country takes the city's new flag at once; outside the favorites
                        // group it is recomputed further down.
                        if (iItem is CountryItem) {
                            iItem.isFavorite = item.isFavorite

                            fastAdapter.a(
                                rootItemAdapter.a(iItem.e()),
                                CityItem.Payload.payloadId()
                            )

                            expandableExtension.b(
                                rootItemAdapter.a(iItem.e()), false
                            )
                        }
                    }

                    fastAdapter.a(position, CityItem.Payload.payloadId())

                    // Newly unfavorited outside the favorites group: ExpandableHelper.toggle gets
                    // twice item.e(), so 7 becomes 14.
                    if (!item.isFavorite && !item.isInFavorites) {

                        ExpandableHelper.toggle(
                            fastAdapter,
                            expandableExtension,
                            item.e() * 2,
                            true,
                            true
                        )
                    }

                    if (!item.isInFavorites) {
                        // Requires F_() to be a CountryItem; any other type throws
                        // ClassCastException.
                        val countryItem = item.F_() as CountryItem

                        val favoriteCities = countryItem.subItems.filter {
                            it is CityItem && it.isFavorite
                        }

                        // Any sub item that is not a favorite CityItem makes the sizes differ and
                        // leaves the country unfavorited; an empty list counts as all favorites.
                        if (countryItem.subItems.size != favoriteCities.size) {
                            countryItem.isFavorite = false
                        } else {
                            countryItem.isFavorite = true
                        }

                        val isExpand = countryItem.E_()

                        // Shadows the click position: the country's row is the one refreshed and,
                        // if it was expanded, passed to expandableExtension.b with false.
                        val position = rootItemAdapter.a(countryItem.e())

                        fastAdapter.a(
                            position,
                            CityItem.Payload.payloadId()
                        )

                        if (isExpand) {
                            expandableExtension.b(
                                position, false
                            )
                        }
                    }

                    locationsViewModel.onExpansionChanged(
                        expandMap
                    )
                }
            }
        })

        // All hooks are registered before the adapter is set on the RecyclerView, so the first
        // view holders created already go through them.
        locationsView.recyclerView().adapter = fastAdapter

        // The rows are loaded after the adapter is attached, and fastAdapter.j() follows.
        rootItemAdapter.b(rootItems)

        fastAdapter.j()

        // The header is looked up by the hashCode of "ALL LOCATIONS" widened to Long, so this
        // finds it only if the header's identifier is built the same way.
        expandableExtension.e(
            rootItemAdapter.d(
                rootItemAdapter.a("ALL LOCATIONS".hashCode().toLong())
            )
        )

        createDismissListener()
    }

    /**
     * Walks every adapter row and passes the position of each ALL LOCATIONS or FAVORITE LOCATIONS
     * header to expandableExtension.b with true; other rows are skipped.
     */
    private fun createDismissListener() {
        // The item count is read on every pass, as expanding a header adds rows.
        var i = 0
        while (i < fastAdapter.a()) {
            val item = fastAdapter.e(i)

            when (item) {
                is HeaderItem -> {
                    // Position comes from the header's identifier through rootItemAdapter rather
                    // than from the loop index i.
                    if (item.id == "ALL LOCATIONS") {
                        expandableExtension.b(
                            rootItemAdapter.a(item.e()), true)
                    }
                }
            }

            when (item) {
                is HeaderItem -> {
                    // Checked separately from ALL LOCATIONS; both branches use the same call with
                    // true.
                    if (item.id == "FAVORITE LOCATIONS") {
                        expandableExtension.b(
                            rootItemAdapter.a(item.e()), true)
                    }
                }
            }
            i++
        }
    }

    /**
     * Passes the query to rootItemAdapter.a and shows a toast if nothing is left; observers call
     * it with whatever the current trimmed query is.
     */
    private fun refreshSearch(searchQuery: String) {
        Log.d("TEST_TEXT", "refreshSearch")
        rootItemAdapter.a(searchQuery)

        // A result of 0 from rootItemAdapter.c() triggers the toast, with the query substituted
        // into the no-matches string.
        if (rootItemAdapter.c() == 0) {
            val message =
                getString(R.string.message_no_matches_found_location, searchQuery)
            showMessageToast(message)
        }
    }

    /**
     * Only sets the window to keep the soft keyboard hidden; nothing else runs here.
     */
    private fun startAuthorization() {
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
    }

    /**
     * Decides which rows pass a search: country-and-city rows by country id-name or name,
     * double-city rows by country or city name, locations-list rows always.
     */
    private class SearchFilter : com.mikepenz.a.m.a_2<com.mikepenz.a.b.a.a_2<*, *, *>> {
        override fun a(
            item: com.mikepenz.a.b.a.a_2<*, *, *>,
            constraint: CharSequence?
        ): Boolean {

            // Case-insensitive substring test: "ber" matches "Berlin". An empty constraint matches
            // every name, and a null constraint becomes the text "null" through toString().
            fun checkContains(name: String): Boolean =
                name.contains(constraint.toString(), true)

            // CityItem, CountryItem, DoubleCountryItem and HeaderItem are not listed, so they fall
            // to the else branch.
            return when(item) {
                is CountryAndCityItem -> {
                    item.run { checkContains(countryNameAsId) || checkContains(countryName) }
                }
                is DoubleCityItem -> {
                    item.run { checkContains(countryName) || checkContains(cityName) }
                }
                is LocationsListItem -> {
                    // Locations-list rows are kept whatever the query.
                    true
                }
                else -> {
                    // Any row type not named above is filtered out whatever the query.
                    false
                }
            }
        }
    }
}
