/*
 * Shows a searchable, expandable list of locations (countries, regions, states, provinces, cities)
 * grouped under header rows, and forwards taps to LocationsViewModel. onCreateView builds the Anko
 * layout and wires the search box; onActivityCreated gets the view model, registers observers on
 * its LiveData streams and only then calls load(). The rootItems stream triggers setupAdapters,
 * which creates rootItemAdapter and fastAdapter and registers every click hook; the search,
 * after-search and favorite streams then change those same adapters, so they rely on setupAdapters
 * having run. Expansion state lives on the item objects (isExpanded), is pushed into
 * expandableExtension, and each toggle reports the keys it changed through onExpansionChanged.
 */
package com.alrelin.veepnnew.mobile.presentation.locations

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
import com.mikepenz.fastadapter.IItemAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.expandable.ExpandableExtension
import com.mikepenz.fastadapter.expandable.items.AbstractExpandableItem
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.alrelin.veepnnew.AppIds
import com.alrelin.veepnnew.domain.global.models.LocationModel
import com.alrelin.veepnnew.mobile.ExpandableUtils
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment
import com.alrelin.veepnnew.mobile.presentation.global.custom_view.dialogs.Dialogs
import com.alrelin.veepnnew.mobile.presentation.locations.adapters.list.LocationsListAdapter
import com.alrelin.veepnnew.mobile.presentation.locations.adapters.search.LocationsSearchAdapter
import com.alrelin.veepnnew.mobile.presentation.locations.items.holders.CityViewHolder
import com.alrelin.veepnnew.mobile.presentation.locations.items.holders.CountryViewHolder
import com.alrelin.veepnnew.mobile.presentation.locations.items.holders.LoadMoreViewHolder
import com.alrelin.veepnnew.mobile.presentation.locations.items.holders.ProvinceViewHolder
import com.alrelin.veepnnew.mobile.presentation.locations.items.holders.RegionViewHolder
import com.alrelin.veepnnew.mobile.presentation.locations.items.holders.StateViewHolder
import com.alrelin.veepnnew.mobile.presentation.locations.items.models.CityItem
import com.alrelin.veepnnew.mobile.presentation.locations.items.models.CountryItem
import com.alrelin.veepnnew.mobile.presentation.locations.items.models.HeaderItem
import com.alrelin.veepnnew.mobile.presentation.locations.items.models.LoadMoreItem
import com.alrelin.veepnnew.mobile.presentation.locations.items.models.ProvinceItem
import com.alrelin.veepnnew.mobile.presentation.locations.items.models.RegionItem
import com.alrelin.veepnnew.mobile.presentation.locations.items.models.StateItem
import com.alrelin.veepnnew.tv.presentation.extensions.onTextChanged
import com.ralvidor.connect.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext

class LocationsFragment : BaseFragment() {

    /**
     * Anko layout whose root is returned from onCreateView; searchView, header and recyclerView
     * are all read from it, so setUi must run before initViews.
     */
    private val layout = LocationsLayout()
    /**
     * Assigned only in setupAdapters, which runs on a non-null rootItems emission; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var fastAdapter: FastAdapter<AbstractItem<*, *>>
    /**
     * The single sub-adapter given to fastAdapter, holding the top-level expandable items; each
     * setupAdapters call replaces it with a new, empty instance before the list is loaded.
     */
    private lateinit var rootItemAdapter: ItemAdapter<AbstractExpandableItem<*, *, *>>
    /**
     * Created once per fragment and not replaced by setupAdapters, so the same extension is
     * attached to each new FastAdapter and its expandedItems carries over between lists.
     */
    private var expandableExtension = ExpandableExtension<AbstractItem<*, *>>()

    private lateinit var searchAdapter: LocationsSearchAdapter
    private lateinit var listAdapter: LocationsListAdapter

    /**
     * Assigned in onActivityCreated; the search callback wired in initViews reads it when its
     * coroutine runs, so it depends on onActivityCreated having happened first.
     */
    private lateinit var locationsViewModel: LocationsViewModel

    /**
     * Holds the most recent pending search coroutine so the next keystroke can cancel it before it
     * reaches search().
     */
    private var searchJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // When no activity is attached, setUi is skipped; the activity serves as both the context
        // and the owner of the AnkoContext.
        activity?.let {
            layout.setUi(AnkoContext.create(it, it))
        }

        listAdapter = LocationsListAdapter()
        searchAdapter = LocationsSearchAdapter()

        // Must follow setUi, because initViews reaches into the views that setUi creates on
        // layout.
        initViews()
        return layout.root
    }

    /**
     * Order matters: observers are registered before load() so the view model's first emissions
     * reach rootItems and the other streams after they are already being watched.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keeps the keyboard hidden when the screen opens, alongside the clearFocus call on
        // searchView in initViews.
        setSoftInputMode()
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the instance is
        // shared by every observer registered below.
        locationsViewModel = ViewModelProviders.of(this).get(LocationsViewModel::class.java)

        observeViewModel()
        locationsViewModel.load()
    }

    private fun initViews() = with(layout) {
        searchView.clearFocus()
        // Each text change cancels the pending job and starts a new one that waits 50 ms, so fast
        // typing sends only the last query; typing "r", "ro", "rom" within 50 ms of each other
        // leads to one search("rom"). A cancelled job stops inside delay and never calls search().
        searchView.onTextChanged { query ->
            searchJob?.cancel()
            // launch() on GlobalScope with no context runs on Dispatchers.Default, so search() is
            // called off the main thread.
            searchJob = GlobalScope.launch() {
                delay(50)
                // Surrounding whitespace is removed, so "  rome " is searched as "rome".
                locationsViewModel.search(query.trim().toString())
            }
        }
        // Tapping the header row runs the same handleSearchAction that the searchEvent stream
        // triggers.
        header.item.setOnClickListener { handleSearchAction() }
    }

    /**
     * Called for each non-null searchResults emission with the current trimmed query. A new
     * SearchFilter is handed to rootItemAdapter before anything else, then refreshSearch runs only
     * for a non-empty query (an empty "" skips it), then the results are passed in with false. If
     * c() then reports 0, the no-matches message naming the query is shown.
     */
    private fun applySearchResults(results: List<AbstractExpandableItem<*, *, *>>, query: String) {
        rootItemAdapter.g().a(SearchFilter())
        if (query.isNotEmpty())
            refreshSearch(query)
        rootItemAdapter.a(results, false)
        fastAdapter.e()
        if (rootItemAdapter.c() == 0) {
            val msg = getString(R.string.message_no_matches_found_location, query)
            showMessage(msg)
        }
    }

    /**
     * Used only for non-empty afterSearchItems lists; after the new list is passed in, the ALL
     * LOCATIONS and FAVORITE LOCATIONS headers are expanded again because the new items arrive
     * without that state.
     */
    private fun replaceItems(itemsList: ArrayList<AbstractExpandableItem<*, *, *>>) {
        // Set items adapter
        rootItemAdapter.b(itemsList)
        fastAdapter.e()

        expandAllLocationsHeader()
    }

    /**
     * Runs for every non-null rootItems emission and rebuilds both adapters from scratch, then
     * registers ten click hooks. Each hook's onBind returns a view only for one ViewHolder type
     * and null for all others, so a hook listens on just that child view. The selection hooks
     * (country, load more, city, province) pass the isNotBusy gate before acting; the
     * expand-toggle hooks skip that gate.
     */
    private fun setupAdapters(itemsList: ArrayList<AbstractExpandableItem<*, *, *>>) {
        rootItemAdapter = ItemAdapter()
        fastAdapter = FastAdapter.with(listOf(rootItemAdapter))

        fastAdapter.a(expandableExtension)


        //country
        fastAdapter.a(object : ClickEventHook<AbstractItem<*, *>>() {
            // The country selection tap is bound to the countryLayout frame, not the whole row, so
            // the expand icon in the same row is handled by a separate hook.
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is CountryViewHolder)
                    viewHolder.itemView.findViewById<FrameLayout>(AppIds.ViewIds.countryLayout)
                else null
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<AbstractItem<*, *>>,
                item: AbstractItem<*, *>
            ) {
                // onClick receives any AbstractItem, so each hook rechecks the item type before
                // casting.
                if (item is CountryItem) {
                    val countryItem = (item as CountryItem)

                    // While busy the tap is dropped entirely: onRowClicked is not called and no
                    // selection reaches the view model.
                    if (!isNotBusy())
                        return
                    onRowClicked()

                    // A country selection always carries only the four own fields, with no parent
                    // data.
                    locationsViewModel.onLocationSelected(
                        LocationModel(
                            countryItem.id,
                            countryItem.name,
                            countryItem.type,
                            countryItem.subTitle
                        )
                    )
                }
            }
        })

        //load more
        fastAdapter.a(object : ClickEventHook<AbstractItem<*, *>>() {
            // For the load-more row the whole itemView is the tap target.
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is LoadMoreViewHolder)
                    viewHolder.itemView
                else null
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<AbstractItem<*, *>>,
                item: AbstractItem<*, *>
            ) {
                if (item is LoadMoreItem) {

                    if (!isNotBusy())
                        return
                    onRowClicked()

                    // Requests the next page through the view model after the same busy gate as
                    // selection taps.
                    locationsViewModel.loadMore()
                }
            }
        })

        //city
        fastAdapter.a(object : ClickEventHook<AbstractItem<*, *>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is CityViewHolder)
                    viewHolder.itemView.findViewById<FrameLayout>(AppIds.ViewIds.cityLayout)
                else null
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<AbstractItem<*, *>>,
                item: AbstractItem<*, *>
            ) {
                if (item is CityItem) {
                    val cityItem = (item as CityItem)

                    if (!isNotBusy())
                        return

                    onRowClicked()

                    // Parent fields are sent only when both parentName and parentCode are
                    // non-empty; a city with parentName set but an empty parentCode falls back to
                    // the four-field model, dropping parentType and parentId as well.
                    val location =
                        if (cityItem.parentName.isNotEmpty() && cityItem.parentCode.isNotEmpty())
                            LocationModel(
                                cityItem.id,
                                cityItem.name,
                                cityItem.type,
                                cityItem.subTitle,
                                cityItem.parentName,
                                cityItem.parentCode,
                                cityItem.parentType,
                                cityItem.parentId
                            )
                        else LocationModel(
                            cityItem.id,
                            cityItem.name,
                            cityItem.type,
                            cityItem.subTitle
                        )

                    locationsViewModel.onLocationSelected(location)
                }
            }
        })

        //province
        fastAdapter.a(object : ClickEventHook<AbstractItem<*, *>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is ProvinceViewHolder)
                    viewHolder.itemView.findViewById<FrameLayout>(AppIds.ViewIds.provinceLayout)
                else null
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<AbstractItem<*, *>>,
                item: AbstractItem<*, *>
            ) {
                if (item is ProvinceItem) {
                    // The ProvinceItem is held in a variable named stateItem; the parent rule is
                    // the same as for cities.
                    val stateItem = (item as ProvinceItem)

                    if (!isNotBusy())
                        return
                    onRowClicked()

                    val location =
                        if (stateItem.parentName.isNotEmpty() && stateItem.parentCode.isNotEmpty())
                            LocationModel(
                                stateItem.id,
                                stateItem.name,
                                stateItem.type,
                                stateItem.subTitle,
                                stateItem.parentName,
                                stateItem.parentCode,
                                stateItem.parentType,
                                stateItem.parentId
                            )
                        else LocationModel(
                            stateItem.id,
                            stateItem.name,
                            stateItem.type,
                            stateItem.subTitle
                        )

                    locationsViewModel.onLocationSelected(location)
                }
            }
        })

        //country expand toggle
        fastAdapter.a(object : ClickEventHook<AbstractItem<*, *>>() {
            // The country toggle is bound to the expand icon, separate from the countryLayout
            // selection target in the same holder.
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is CountryViewHolder)
                    viewHolder.itemView.findViewById<ImageView>(AppIds.ViewIds.countryExpandIcon)
                else null
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<AbstractItem<*, *>>,
                item: AbstractItem<*, *>
            ) {
                if (item is CountryItem) {
                    val countryItem: CountryItem = item as CountryItem
                    val expandStateMap: MutableMap<String, Boolean?> = mutableMapOf()

                    // Here the flag flips first, so every check below sees the new state; the
                    // state, region, province and city toggles instead test the pre-tap value for
                    // their first branch.
                    countryItem.isExpanded = !countryItem.isExpanded

                    // The value from e() halved is looked up in rootItemAdapter; a result of -1 is
                    // treated as not found and skips the region update.
                    val idParent = rootItemAdapter.a(countryItem.e() / 2)

                    if (idParent != -1) {
                        val parentRegionItem = rootItemAdapter.b(idParent)
                        // When the found item is a RegionItem, it and each of its CityItem
                        // children take the country's new state, and each city key goes into
                        // expandStateMap; other child types are left alone.
                        if (parentRegionItem is RegionItem) {
                            parentRegionItem.isExpanded = countryItem.isExpanded
                            parentRegionItem.subItems
                                .forEach {
                                    if (it is CityItem) {
                                        it.isExpanded = countryItem.isExpanded
                                        expandStateMap[it.key] = countryItem.isExpanded
                                    }
                                }
                        }
                    }

                    // The country's own key is recorded as well, so the map sent below holds the
                    // country plus any cities changed above.
                    expandStateMap[countryItem.key] = countryItem.isExpanded

                    // Runs only after a collapse of an expandable country. With subItems,
                    // ExpandableUtils.select is called once per sub-item with its e() halved; with
                    // null subItems, the country itself is selected, the extension is called for
                    // its halved lookup, then it is selected again.
                    if (!countryItem.isExpanded && countryItem.isExpandable) {
                        val subItem = countryItem.subItems
                        if (subItem != null) {
                            subItem.forEach {
                                ExpandableUtils.select(
                                    fastAdapter,
                                    expandableExtension,
                                    it.e() / 2
                                )
                            }
                        } else {
                            ExpandableUtils.select(
                                fastAdapter,
                                expandableExtension,
                                countryItem.e(),
                                true,
                                true
                            )

                            expandableExtension.b(
                                rootItemAdapter.a(countryItem.e() / 2),
                                false
                            )
                            ExpandableUtils.select(fastAdapter, expandableExtension, countryItem.e() / 2)
                        }
                    } else {
                        // In this branch fastAdapter.b runs with the position and
                        // CityItem.payloadType here and again just below, so twice per tap.
                        fastAdapter.b(position, CityItem.payloadType)
                    }
                    fastAdapter.b(position, CityItem.payloadType)

                    // A collapse of a non-expandable country selects using e() doubled instead of
                    // halved.
                    if (!countryItem.isExpanded && !countryItem.isExpandable) {
                        ExpandableUtils.select(fastAdapter, expandableExtension, countryItem.e() * 2, true, true)
                    }

                    // Only keys changed in this tap are reported; an empty region lookup still
                    // sends the country key.
                    locationsViewModel.onExpansionChanged(expandStateMap)
                }
            }
        })

        //state expand toggle
        fastAdapter.a(object : ClickEventHook<AbstractItem<*, *>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is StateViewHolder)
                    viewHolder.itemView.findViewById<ImageView>(AppIds.ViewIds.expandIcon)
                else null
            }

            // The state toggle tests isExpanded before flipping it, so the first two branches act
            // on the pre-tap value: a tap on an expanded state takes the collapse path.
            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<AbstractItem<*, *>>, item: AbstractItem<*, *>) {
                if (item is StateItem) {
                    val stateItem: StateItem = item as StateItem
                    val expandStateMap: MutableMap<String, Boolean?> = mutableMapOf()

                    // Only an expanded, expandable state goes down this path; any other state just
                    // gets fastAdapter.b with its position.
                    if (stateItem.isExpanded && stateItem.isExpandable) {
                        val idParent = rootItemAdapter.a(stateItem.e() / 2)
                        if (idParent != -1) {
                            val parent = rootItemAdapter.b(idParent)
                            // The looked-up StateItem and each of its ProvinceItem children are
                            // set to the opposite of the tapped state's current value, which is
                            // false here because the branch requires isExpanded to be true.
                            if (parent is StateItem) {
                                parent.isExpanded = !stateItem.isExpanded
                                parent.subItems
                                    .forEach {
                                        if (it is ProvinceItem) {
                                            it.isExpanded = !stateItem.isExpanded
                                            ExpandableUtils.select(
                                                fastAdapter,
                                                expandableExtension,
                                                it.e() / 2
                                            )
                                        }
                                    }
                                if (stateItem.z_()) expandableExtension.a(position, true)
                                ExpandableUtils.select(
                                    fastAdapter,
                                    expandableExtension,
                                    stateItem.e(),
                                    true,
                                    true
                                )
                            }
                            ExpandableUtils.select(fastAdapter, expandableExtension, stateItem.e() / 2)
                        }
                    } else {
                        fastAdapter.b(position, CityItem.payloadType)
                    }

                    // An expanded state that is not expandable is selected using e() doubled.
                    if (stateItem.isExpanded && !stateItem.isExpandable) {
                        ExpandableUtils.select(fastAdapter, expandableExtension, stateItem.e() * 2, true, true)

                    }
                    // The flip happens here, after both pre-tap checks.
                    stateItem.isExpanded = !stateItem.isExpanded

                    // With null subItems the handler returns early, so no onExpansionChanged call
                    // and no trailing extension call happen for this tap.
                    if (stateItem.subItems == null)
                        return

                    // Children are assumed to sit directly below the state row in order: a state
                    // at position 5 has its index-0 child at 6 and index-1 child at 7.
                    // Non-province children are skipped but still consume an index, and each
                    // province key is recorded with the new state.
                    stateItem.subItems
                        .forEachIndexed { index, item ->
                            if (item is ProvinceItem) {
                                item.isExpanded = stateItem.isExpanded
                                expandStateMap[item.key] = stateItem.isExpanded
                                fastAdapter.b(position + index + 1, CityItem.payloadType)
                            }

                        }

                    fastAdapter.b(position, CityItem.payloadType)

                    // The changed province keys go to the view model before the extension is
                    // called with the state's position and false.
                    locationsViewModel.onExpansionChanged(expandStateMap)
                    expandableExtension.b(position, false)
                }
            }
        })

        //region expand toggle
        fastAdapter.a(object : ClickEventHook<AbstractItem<*, *>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is RegionViewHolder)
                    viewHolder.itemView.findViewById<ImageView>(AppIds.ViewIds.regionExpandIcon)
                else null
            }

            // Same flow as the state toggle, with RegionItem in place of StateItem and CityItem in
            // place of ProvinceItem.
            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<AbstractItem<*, *>>, item: AbstractItem<*, *>) {
                if (item is RegionItem) {
                    val regionItem: RegionItem = item as RegionItem
                    val expandStateMap: MutableMap<String, Boolean?> = mutableMapOf()

                    // Only an expanded, expandable region takes this path; the looked-up
                    // RegionItem and its cities are set to false here, the inverse of the current
                    // true.
                    if (regionItem.isExpanded && regionItem.isExpandable) {
                        val idParent = rootItemAdapter.a(regionItem.e() / 2)
                        if (idParent != -1) {
                            val parent = rootItemAdapter.b(idParent)
                            if (parent is RegionItem) {
                                parent.isExpanded = !regionItem.isExpanded
                                parent.subItems
                                    .forEach {
                                        if (it is CityItem) {
                                            it.isExpanded = !regionItem.isExpanded
                                            ExpandableUtils.select(
                                                fastAdapter,
                                                expandableExtension,
                                                it.e() / 2
                                            )
                                        }
                                    }
                                if (regionItem.z_()) expandableExtension.a(position, true)
                                ExpandableUtils.select(
                                    fastAdapter,
                                    expandableExtension,
                                    regionItem.e(),
                                    true,
                                    true
                                )
                            }
                            ExpandableUtils.select(fastAdapter, expandableExtension, regionItem.e() / 2)
                        }
                    } else {
                        fastAdapter.b(position, CityItem.payloadType)
                    }

                    // The pre-tap value decides this branch too; the flip follows on the next
                    // step.
                    if (regionItem.isExpanded && !regionItem.isExpandable) {
                        ExpandableUtils.select(fastAdapter, expandableExtension, regionItem.e() * 2, true, true)

                    }
                    regionItem.isExpanded = !regionItem.isExpanded

                    // With null subItems nothing is reported to the view model for this tap.
                    if (regionItem.subItems == null)
                        return

                    // Each city child is assumed to be displayed at the region position plus index
                    // plus one, and its key is recorded with the region's new state.
                    regionItem.subItems
                        .forEachIndexed { index, item ->
                            if (item is CityItem) {
                                item.isExpanded = regionItem.isExpanded
                                expandStateMap[item.key] = regionItem.isExpanded
                                fastAdapter.b(position + index + 1, CityItem.payloadType)
                            }
                        }

                    fastAdapter.b(position, CityItem.payloadType)

                    locationsViewModel.onExpansionChanged(expandStateMap)
                    expandableExtension.b(position, false)
                }
            }
        })

        //province expand toggle
        fastAdapter.a(object : ClickEventHook<AbstractItem<*, *>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is ProvinceViewHolder)
                    viewHolder.itemView.findViewById<ImageView>(AppIds.ViewIds.expandIcon)
                else null
            }

            // The province toggle branches on hasParent rather than isExpandable; both the state
            // and province hooks use the same expandIcon id, and the holder type decides which
            // hook binds.
            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<AbstractItem<*, *>>,
                item: AbstractItem<*, *>
            ) {
                if (item is ProvinceItem) {

                    val provinceItem: ProvinceItem = item as ProvinceItem
                    val expandStateMap: MutableMap<String, Boolean?> = mutableMapOf()


                    // An expanded province with a parent is selected twice (its e(), then e()
                    // halved) and the section headers are re-expanded; other provinces only get
                    // fastAdapter.b with their position.
                    if (provinceItem.isExpanded && provinceItem.hasParent) {

                        ExpandableUtils.select(fastAdapter, expandableExtension, provinceItem.e(), true, true)
                        ExpandableUtils.select(fastAdapter, expandableExtension, provinceItem.e() / 2)

                        Log.d("double", Unit.toString())
                        expandAllLocationsHeader()
                    } else {
                        fastAdapter.b(position, CityItem.payloadType)
                    }

                    // Toggle the expanded state of the item

                    provinceItem.isExpanded = !provinceItem.isExpanded

                    // Only the province's own key is reported; its children are not touched by
                    // this hook.
                    expandStateMap[provinceItem.key] = provinceItem.isExpanded

                    // The item found from e() halved supplies A_(); when that is a StateItem, it
                    // copies the province's new state and is refreshed at the position looked up
                    // from its own e().
                    val regionIdInRootAdapter =
                        rootItemAdapter.a(provinceItem.e() / 2)

                    if (regionIdInRootAdapter != -1) {
                        val regionItem =
                            (rootItemAdapter.b(regionIdInRootAdapter) as AbstractExpandableItem<*, *, *>).A_()
                        if (regionItem is StateItem) {
                            regionItem.isExpanded = provinceItem.isExpanded

                            fastAdapter.b(
                                rootItemAdapter.a(regionItem.e()),
                                CityItem.payloadType
                            )

                            expandableExtension.b(
                                rootItemAdapter.a(regionItem.e()),
                                false
                            )
                        }
                    }

                    fastAdapter.b(position, CityItem.payloadType)


                    // A province without a parent that has just collapsed is selected using e()
                    // doubled.
                    if (!provinceItem.isExpanded && !provinceItem.hasParent) {
                        ExpandableUtils.select(fastAdapter, expandableExtension, provinceItem.e() * 2, true, true)
                    }

                    // Without a parent flag, the enclosing StateItem from A_() is expanded only
                    // when every sub-item is an expanded ProvinceItem: with 3 provinces of which 2
                    // are expanded it becomes false, with all 3 it becomes true, and any
                    // non-province child keeps it false. A null A_() skips this; a non-null value
                    // of another type throws ClassCastException from the cast.
                    if (!provinceItem.hasParent) {
                        val parent = provinceItem.A_() as StateItem?

                        if (parent != null) {
                            val sub = parent.subItems
                            val filter = sub
                                .filter { item0 ->
                                    item0 is ProvinceItem && item0.isExpanded
                                }
                            parent.isExpanded =
                                sub.size == filter.size

                            // z_() is read after isExpanded is updated, and the extension is
                            // called with the parent's position and false only when it returns
                            // true.
                            val pr = parent.z_()

                            val idParent = rootItemAdapter.a(parent.e())
                            fastAdapter.b(idParent, CityItem.payloadType)
                            if (pr) {
                                expandableExtension.b(idParent, false)
                            }
                        }
                    }

                    Log.d("favoriteLocations", "after onClick expand ${expandableExtension.expandedItems.size}")

                    locationsViewModel.onExpansionChanged(expandStateMap)
                }
            }
        })

        //city expand toggle
        fastAdapter.a(object : ClickEventHook<AbstractItem<*, *>>() {
            // The city expand icon is a separate target from the cityLayout selection frame in the
            // same CityViewHolder.
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is CityViewHolder)
                    viewHolder.itemView.findViewById<ImageView>(AppIds.ViewIds.cityExpandIcon)
                else null
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<AbstractItem<*, *>>,
                item: AbstractItem<*, *>
            ) {
                if (item is CityItem) {

                    val cityItem: CityItem = item as CityItem
                    val expandStateMap: MutableMap<String, Boolean?> = mutableMapOf()

                    // Same flow as the province toggle with RegionItem as the enclosing type.
                    if (cityItem.isExpanded && cityItem.hasParent) {

                        ExpandableUtils.select(fastAdapter, expandableExtension, cityItem.e(), true, true)
                        ExpandableUtils.select(fastAdapter, expandableExtension, cityItem.e() / 2)
                        expandAllLocationsHeader()
                    } else {
                        fastAdapter.b(position, CityItem.payloadType)
                    }

                    // Toggle the expanded state of the item

                    cityItem.isExpanded = !cityItem.isExpanded

                    // Only the city's own key is reported to the view model.
                    expandStateMap[cityItem.key] = cityItem.isExpanded

                    val regionIdInRootAdapter =
                        rootItemAdapter.a(cityItem.e() / 2)

                    if (regionIdInRootAdapter != -1) {
                        val regionItem =
                            (rootItemAdapter.b(regionIdInRootAdapter) as AbstractExpandableItem<*, *, *>).A_()
                        if (regionItem is RegionItem) {
                            regionItem.isExpanded = cityItem.isExpanded

                            fastAdapter.b(
                                rootItemAdapter.a(regionItem.e()),
                                CityItem.payloadType
                            )

                            expandableExtension.b(
                                rootItemAdapter.a(regionItem.e()),
                                false
                            )
                        }
                    }

                    fastAdapter.b(position, CityItem.payloadType)


                    if (!cityItem.isExpanded && !cityItem.hasParent) {
                        ExpandableUtils.select(fastAdapter, expandableExtension, cityItem.e() * 2, true, true)
                    }

                    if (!cityItem.hasParent) {
                        // Unlike the province hook this cast is non-nullable, so a null or
                        // non-RegionItem A_() throws ClassCastException or NullPointerException
                        // for a city without a parent flag.
                        val regionParent =
                            cityItem.A_() as RegionItem

                        // The region counts as expanded only when all its sub-items are expanded
                        // CityItems; e.g. 4 cities with 3 expanded gives false.
                        val sub = regionParent.subItems
                        val filter = sub
                            .filter { item0 ->
                                item0 is CityItem && item0.isExpanded
                            }
                        regionParent.isExpanded =
                            sub.size == filter.size

                        val pr = regionParent.z_()

                        val idParent = rootItemAdapter.a(regionParent.e())
                        fastAdapter.b(idParent, CityItem.payloadType)
                        if (pr) {
                            expandableExtension.b(idParent, false)
                        }
                    }

                    locationsViewModel.onExpansionChanged(expandStateMap)
                }
            }
        })

        // The adapter is attached before the list is loaded, and the headers are expanded last so
        // they open over the loaded items.
        layout.recyclerView.adapter = fastAdapter
        rootItemAdapter.b(itemsList)
        fastAdapter.j()
        expandableExtension.e(rootItemAdapter.d(rootItemAdapter.a(-204383393L)))
        expandAllLocationsHeader()
    }

    /**
     * Only HeaderItem rows whose name equals "ALL LOCATIONS" or "FAVORITE LOCATIONS" exactly, case
     * included, are expanded; any other header is left as it is. The position handed to the
     * extension comes from looking up the header's e() in rootItemAdapter, not from the loop index
     * i.
     */
    private fun expandAllLocationsHeader() {
        // The item count grows while headers expand, so it is read on every pass
        var i = 0
        while (i < fastAdapter.b()) {
            val item = fastAdapter.e(i) as AbstractItem<*, *>
            if (item is HeaderItem) {
                if (item.name == "ALL LOCATIONS") {
                    expandableExtension.b(rootItemAdapter.a(item.e()), true)
                }
                if (item.name == "FAVORITE LOCATIONS") {
                    expandableExtension.b(rootItemAdapter.a(item.e()), true)
                }
            }
            i++
        }
    }

    /**
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN asks the window to hide the soft keyboard whenever it gains
     * focus; with no activity attached nothing is changed.
     */
    private fun setSoftInputMode() {
        activity?.apply {
            window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
        }
    }

    /**
     * Called from applySearchResults for non-empty queries and from the searchItems observer with
     * any query, including "". The query is passed to rootItemAdapter, and the no-matches message
     * is shown when c() then reports 0.
     */
    private fun refreshSearch(query: String) {
        Log.d("TEST_TEXT", "refreshSearch")
        rootItemAdapter.a(query)

        if (rootItemAdapter.c() == 0) {
            val msg = getString(R.string.message_no_matches_found_location, query)
            showMessage(msg)
        }
    }

    /**
     * Matching is whole-string and case-insensitive, not by prefix or substring: a CountryItem
     * named "France" matches "FRANCE" but not "fra". Countries match on name or subTitle,
     * provinces on parentName or parentType, load-more rows always pass, and every other item type
     * is rejected.
     */
    private class SearchFilter : IItemAdapter.Predicate<AbstractExpandableItem<*, *, *>> {
        override fun filter(item: AbstractExpandableItem<*, *, *>, constraint: CharSequence?): Boolean {

            if (item is CountryItem)
                // A null constraint becomes the text "null" through toString, so only an item
                // whose field is literally "null" (any case) would match.
                return item.name.equals(constraint.toString(), true) || item.subTitle.equals(
                    constraint.toString(),
                    true
                )

            if (item is ProvinceItem)
                return item.parentName.equals(constraint.toString(), true) || item.parentType.equals(
                    constraint.toString(),
                    true
                )

            if (item is LoadMoreItem)
                return true

            return false
        }
    }

    /**
     * Every Observer here is registered with viewLifecycleOwner, so it stops receiving values when
     * the fragment's view is destroyed.
     */
    private fun observeViewModel() {
        locationsViewModel.searchEvent.a(viewLifecycleOwner, Observer {
            handleSearchAction()
        })

        // The searchItems Observer is registered only inside the rootItems one, so search
        // refreshes start after the first list is built, and each non-null rootItems emission
        // registers one more.
        locationsViewModel.rootItems.a(viewLifecycleOwner, Observer {
            it?.let { itemList ->
                setupAdapters(itemList)

                locationsViewModel.searchItems.a(viewLifecycleOwner, Observer { searchLocations ->
                    searchLocations?.let { itemList ->
                        Log.d("getSearchRootItem", "searchLocations $searchLocations")
                        // The emitted value itself is not used; the refresh always reads the
                        // current query from the view model.
                        refreshSearch(getSearchQuery())
                    }
                })
            }
        })

        // An empty list is ignored and leaves the current items in place; only a non-empty list
        // replaces them.
        locationsViewModel.afterSearchItems.a(viewLifecycleOwner, Observer {
            it?.let { searchItems ->
                Log.d("getSearchRootItem", "afterSearchLocations $searchItems")

                if (searchItems.isNotEmpty())
                    replaceItems(itemsList = searchItems)
            }
        })

        // Results are applied with the query read at delivery time, not the one that started the
        // search.
        locationsViewModel.searchResults.a(viewLifecycleOwner, Observer {
            it?.let { results ->
                val query = getSearchQuery()
                applySearchResults(results, query)
            }
        })

        locationsViewModel.favoriteItem.a(viewLifecycleOwner, Observer {
            it?.let { item: AbstractExpandableItem<*, *, *> ->
                Log.d("favoriteLocations", "update favorite $item")


                // Read before any change, so every branch below compares against the row that was
                // first when the favorite arrived.
                val firstItem = rootItemAdapter.b(0)

                // A favorite group arriving while the first row is not a header is inserted at
                // index 0 and the handler returns, skipping the expanded-item snapshot and restore
                // below.
                if (item.subItems != null && firstItem !is HeaderItem) {
                    Log.d("favoriteLocations", "add list")

                    rootItemAdapter.a(0, *arrayOf<AbstractExpandableItem<*, *, *>>(item))
                    expandableExtension.a()
                    expandAllLocationsHeader()
                    return@Observer
                }

                // Remember expanded items by identifier to restore them after the list changes
                val ids = arrayListOf<Long>()

                // Each expanded entry is turned into the identifier from e() of its item, so the
                // rows can be found again after insertions move positions.
                expandableExtension.expandedItems.forEach {
                    ids.add(rootItemAdapter.b(it).e())
                }

                // When the first row is not a header nothing below runs, so the snapshot is
                // discarded.
                if (firstItem is HeaderItem) {

                    when {
                        // With ALL LOCATIONS on top and a favorite group arriving, the header's
                        // flag is set false, fastAdapter.k(0) and layoutManager.b(0, 0) run only
                        // while layoutManager.o() is below 3, and the group is inserted at index
                        // 0.
                        firstItem.name == "ALL LOCATIONS" && item.subItems != null -> {
                            Log.d("favoriteLocations", "item.id == \"ALL LOCATIONS\" && locations.getSubItems() != null")
                            firstItem.isExpanded = false

                            val layoutManager = layout.recyclerView.layoutManager as LinearLayoutManager
                            val itemPosition = layoutManager.o()

                            if (itemPosition < 3) {
                                fastAdapter.k(0)
                                layoutManager.b(0, 0)
                            }
                            rootItemAdapter.a(0, *arrayOf<AbstractExpandableItem<*, *, *>>(item))
                        }

                        // With ALL LOCATIONS on top and no sub-items in the favorite, the header's
                        // flag is set true and nothing is inserted.
                        firstItem.name == "ALL LOCATIONS" && item.subItems == null -> {
                            Log.d("favoriteLocations", "item.id == \"ALL LOCATIONS\" && locations.getSubItems() == null")
                            firstItem.isExpanded = true
                            val layoutManager = layout.recyclerView.layoutManager as LinearLayoutManager
                            val itemPosition = layoutManager.o()

                            if (itemPosition < 3)
                                fastAdapter.k(
                                    fastAdapter.a(firstItem.e())
                                )
                            expandableExtension.a()
                        }

                        // With FAVORITE LOCATIONS on top, the extension is called for position 0
                        // before the new group is inserted there.
                        firstItem.name == "FAVORITE LOCATIONS" && item.subItems != null -> {
                            Log.d("favoriteLocations", "item.id == \"FAVORITE LOCATIONS\"")
                            expandableExtension.a(0, true)
                            rootItemAdapter.a(0, item)
                            expandableExtension.a()
                        }
                    }

                    // Runs even when no branch of the when matched, for example a header with
                    // another name; headers are re-expanded before the saved identifiers are
                    // restored.
                    expandAllLocationsHeader()
                    expandableExtension.expandedItems.forEach {

                        Log.d("expandableExtension", "after id = ${rootItemAdapter.b(it).e()}")
                        Log.d("expandableExtension", "after position = ${rootItemAdapter.a(rootItemAdapter.b(it).e())}")
                    }

                    // Each saved identifier is looked up again, so a row that was expanded before
                    // the insertion is expanded at wherever it now sits.
                    ids.forEach {
                        expandableExtension.b(rootItemAdapter.a(it), true)
                    }
                }
            }
        })

        locationsViewModel.dialogEvent.a(viewLifecycleOwner, Observer {
            showDialog(object : Dialogs.DialogAction {
                override fun execute(dialog: androidx.fragment.app.c_2) {
                    dialog.a()
                }
            })
        })

    }

    /**
     * Reads the view model's searchQuery, trims it and maps null to "", so "  rome " gives "rome".
     * The cast throws ClassCastException if the stored value is not a String.
     */
    private fun getSearchQuery(): String {
        val query = locationsViewModel.searchQuery.a() as String?
        return query?.trim() ?: ""
    }

}
