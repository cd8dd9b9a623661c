/*
 * Builds the location picker's tabbed list of VPN locations from a category, country and city tree
 * read from the location gateway. handle first refills the shared selectedIds set with the blocked
 * and unavailable regions from the VPN config. It then reads the first emitted tree and indexes
 * categories, countries and cities by id. buildLocationItems walks each root node recursively and
 * appends a display item, with ping and signal level, for every city whose region is not excluded.
 * buildLocationMap groups those items into tabs per root category, splits each tab into
 * LocationGroups one item each or by country code depending on the request source, and puts an
 * optimal entry holding the currently selected location first in the last tab.
 */
package app.location

import app.result2.AppResult
import app.result2.Success
import app.error.AutoConnectRequest
import android.content.Context
import com.brivono.presentation.LocationListMode as LocationDisplayMode
import app.flags.CountryFlagResolver
import kotlinx.coroutines.flow.firstOrNull
import app.location2.CategoryTab
import app.location2.Location2
import app.location2.LocationCategoriesResponse
import app.location2.LocationCategory
import app.location2.LocationCity
import app.location2.LocationCountry
import app.location2.LocationEventSource
import app.location2.LocationGateway
import app.location2.LocationGroup
import app.location2.LocationItemCompose
import app.location2.LocationItems
import app.location2.LocationService
import app.location2.LocationType
import app.location2.LocationItem as LocationNode
import vpnconfig.VpnConfigGateway

/**
 * The selectedIds set is instance state, so each handle call replaces the exclusions used by every
 * later tree walk on this provider.
 */
class LocationListProvider(
    private val context: Context,
    private val locationGateway: LocationGateway,
    private val getSelectedLocationMobileInteractor: LocationEventSource,
    private val vpnConfigGateway: VpnConfigGateway
) : LocationService() {

    /**
     * Sorts weights from highest to lowest, and nulls go last because the swapped arguments
     * reverse compareValues' nulls-first order; for example [100, null, 300] sorts to [300, 100,
     * null].
     */
    private class DescendingIntComparator : Comparator<Int?> {
        override fun compare(leftNumber: Int?, rightNumber: Int?): Int {
            return compareValues(rightNumber, leftNumber)
        }
    }

    // Regions whose cities are left out of the list
    private val selectedIds = LinkedHashSet<String>()

    /**
     * Gives a weight's rank in the descending list, or -1 if it is absent; with weights [300, 100,
     * 0], 100.positionOf(weights) is 1, so a heavier category gets a smaller order.
     */
    private fun Int.positionOf(weights: List<Int?>) = weights.indexOf(this)

    /**
     * Runs the interactor with a fresh AutoConnectRequest and waits for it; any result other than
     * Success, including an error, yields null instead of throwing.
     */
    suspend fun getSelectedLocation() =
        when (val result = getSelectedLocationMobileInteractor.execute(AutoConnectRequest()).await()) {
            is Success -> result.value.location
            else -> null
        }

    // Maps a ping value to a signal level from 3 (lowest ping) down to 0; negative values give -1
    private fun toSignalLevel(value: Int?): Int? {
        // A missing ping stays null so qualitySignal reads as unknown rather than as the worst
        // level.
        if (value == null) {
            return null
        }
        // Worked values: 150 and 200 give 3, 201 gives 2, 650 gives 1, 701 gives 0, and -5 gives
        // -1.
        val range = when (value) {
            in 0..200 -> 3
            in 201..500 -> 2
            in 501..700 -> 1
            in 701..Int.MAX_VALUE -> 0
            else -> -1
        }
        return range
    }

    override suspend fun handle(request: Request): AppResult<Response> {
        // Both id lists must be in selectedIds before the tree is built, since every item builder
        // checks it. The set is refilled on each call, so a region no longer excluded shows
        // again.
        val blackListLocationIds = vpnConfigGateway.getBlockedRegions(type = 0).toSet()
        // Duplicates between the two lists collapse in the set, so a region listed in both is
        // still excluded only once.
        val whiteListLocationIds = vpnConfigGateway.getUnavailableRegions()
        selectedIds.clear()
        selectedIds.addAll(blackListLocationIds)
        selectedIds.addAll(whiteListLocationIds)
        // If the locations flow emits nothing or null, the response carries null instead of a tab
        // map.
        return createResult(Response(loadLocationGroups(request.source)))
    }

    /**
     * Appends each visible entry to list as a side effect and returns the last item it built, or a
     * DOUBLE_EXPAND placeholder with a null id; both callers shown ignore the return value.
     * Country name, code and id flow down from the nearest COUNTRY ancestor, while parentCategory
     * is passed through unchanged, so every item carries the category of its root node.
     */
    private fun buildLocationItems(
        node: LocationNode,
        categories: HashMap<String, LocationCategory>,
        countries: HashMap<String, LocationCountry>,
        cities: HashMap<String, LocationCity>,
        list: ArrayList<LocationItemCompose>,
        country: String,
        countryCode: String,
        countryId: String,
        parentCategory: LocationCategory?
    ): LocationItemCompose {
        // The cast throws ClassCastException if a node's value is not LocationItems.
        val item = node.value as LocationItems
        val locationId = item.id
        // isLeaf counts the item's own child list, while isOneChild counts the tree node's
        // children; either being exactly one is enough for the collapse below.
        val isLeaf = item.items.size == 1
        val isOneChild = node.children.size == 1
        // An item type with no matching mode leaves displayType null; no entry is built for it,
        // and its children are still walked if it has any.
        var displayType = LocationDisplayMode.values().firstOrNull { it.value == item.type }
        // A country with only one city is shown as a single country-and-city row instead of a
        // header plus one city; for example, a country node whose only child is one city becomes
        // COUNTRY_AND_CITY.
        if ((isLeaf && displayType == LocationDisplayMode.COUNTRY)
            || (isOneChild && displayType == LocationDisplayMode.COUNTRY)
        ) {
            displayType = LocationDisplayMode.COUNTRY_AND_CITY
        }
        // A city with no inherited country, such as one directly under a category root, is handled
        // as DOUBLE_LOCATION, which reads country fields from the city itself.
        if (displayType == LocationDisplayMode.CITY && country.isEmpty() && countryCode.isEmpty()) {
            displayType = LocationDisplayMode.DOUBLE_LOCATION
        }
        // This placeholder is what the method returns when no branch adds an entry, for example
        // for a category or country node, or for an excluded city.
        var result = LocationItemCompose(
            categoryId = parentCategory?.id,
            categoryName = parentCategory?.name ?: "",
            categoryOrder = parentCategory?.weight ?: 0,
            id = null,
            title = "",
            subTitle = "",
            icon = 0,
            iconName = null,
            type = LocationType.DOUBLE_EXPAND,
            country = null,
            countryCode = null,
            countryImage = null,
            vpnLocation = null,
            false,
            viaCountryCode = null,
            targetCountryCode = null,
            viaCountryImage = null,
            targetCountryImage = null,
            phrases = null
        )
        val locationName: String
        var countryObj: String
        val locationCountryId: String
        // Only COUNTRY nodes start a new country context, taken from the countries map by the node
        // id; an unknown id gives empty name and code. All other modes keep the inherited values.
        if (LocationDisplayMode.COUNTRY == displayType) {
            countries[locationId]
                .let {
                    locationName = it?.name ?: ""
                    countryObj = it?.code ?: ""
                }
            locationCountryId = locationId ?: ""
        } else {
            locationName = country
            countryObj = countryCode
            locationCountryId = countryId
        }
        // Looks up the country by this node's id and the city by the id of the first child in
        // item.items, so the row shows the country as title and that city as subtitle.
        if (LocationDisplayMode.COUNTRY_AND_CITY == displayType) {
            val countryItem = countries[locationId]
            val singleCity =
                cities[(item.items[0].value as LocationItems).id]
            // Ping is requested only for cities that have a region; with no region, ping and level
            // stay null.
            val ping = singleCity?.region?.let { vpnConfigGateway.getPing(region = it) }
            val level = toSignalLevel(ping)
            // An unknown city or an excluded region adds nothing; since COUNTRY_AND_CITY is not
            // walked further, the child city is not added separately either.
            if (singleCity != null && !selectedIds.contains(singleCity.region)) {
                result = LocationItemCompose(
                    categoryId = parentCategory?.id,
                    categoryName = parentCategory?.name ?: "",
                    categoryOrder = parentCategory?.weight ?: 0,
                    id = singleCity.id,
                    title = countryItem?.name ?: "",
                    subTitle = singleCity.name,
                    icon = 0,
                    iconName = singleCity.iconName,
                    type = LocationType.COUNTRY_AND_CITY,
                    country = countryItem?.name,
                    countryCode = countryItem?.code,
                    countryImage = CountryFlagResolver.getFlagResourceIdOrDefault(
                        context,
                        countryItem?.code ?: ""
                    ),
                    // A location is named by its country (or category) and described by its city: the pair the screens print.
                    vpnLocation = Location2(
                        region = singleCity.region,
                        name = countryItem?.name ?: singleCity.name,
                        countryCode = singleCity.countryCode,
                        description = singleCity.name,
                        "",
                        "",
                        "",
                        "",
                        false,
                        null,
                        null,
                        countryIconRemote = singleCity.iconName,
                        false
                    ),
                    false,
                    viaCountryCode = null,
                    targetCountryCode = null,
                    viaCountryImage = null,
                    targetCountryImage = null,
                    phrases = singleCity.phrases,
                    qualitySignal = level,
                    ping = ping
                )
                list.add(result)
            }
        }

        // The node id names a city directly, and its via and target fields are further city ids
        // resolved in the same map.
        if (LocationDisplayMode.DOUBLE_LOCATION == displayType) {
            val singleCity = cities[locationId]
            val via = singleCity?.via?.let { viaId -> cities[viaId] }
            val target = singleCity?.target?.let { targetId -> cities[targetId] }
            val ping = singleCity?.region?.let { vpnConfigGateway.getPing(region = it) }
            val level = toSignalLevel(ping)
            if (singleCity != null && !selectedIds.contains(singleCity.region)) {
                // Having either via or target makes a double entry with both side flags, and a
                // missing side's flag is resolved from an empty code. Without an inherited
                // country, country and countryCode fall back to the city name, so under
                // LocationService.Source.LOCATION such cities group by name.
                result = if (via == null && target == null) {
                    // With neither via nor target, the city is a single-hop entry flagged from its
                    // own country code.
                    LocationItemCompose(
                        categoryId = parentCategory?.id,
                        categoryName = parentCategory?.name ?: "",
                        categoryOrder = parentCategory?.weight ?: 0,
                        id = singleCity.id,
                        title = singleCity.name.toString(),
                        subTitle = "",
                        icon = 0,
                        iconName = singleCity.iconName,
                        type = LocationType.CATEGORY_AND_COUNTRY_AND_CITY,
                        country = if (country.isEmpty()) singleCity.name else country,
                        countryCode = if (countryCode.isEmpty()) singleCity.name else countryCode,
                        countryImage = CountryFlagResolver.getFlagResourceIdOrDefault(
                            context,
                            singleCity.countryCode ?: ""
                        ),
                        vpnLocation = Location2(
                            region = singleCity.region,
                            name = parentCategory?.name ?: singleCity.name,
                            countryCode = singleCity.countryCode,
                            description = singleCity.name,
                            "",
                            "",
                            "",
                            "",
                            false,
                            null,
                            null,
                            countryIconRemote = singleCity.iconName
                        ),
                        false,
                        viaCountryCode = null,
                        targetCountryCode = null,
                        viaCountryImage = null,
                        targetCountryImage = null,
                        phrases = singleCity.phrases,
                        qualitySignal = level,
                        ping = ping
                    )
                } else {
                    // Icon names are left null here because the row shows via and target flags
                    // instead of the city's remote icon.
                    LocationItemCompose(
                        categoryId = parentCategory?.id,
                        categoryName = parentCategory?.name ?: "",
                        categoryOrder = parentCategory?.weight ?: 0,
                        id = singleCity.id,
                        title = singleCity.name.toString(),
                        subTitle = "",
                        icon = 0,
                        iconName = null,
                        type = LocationType.CATEGORY_AND_DOUBLE,
                        country = if (country.isEmpty()) singleCity.name else country,
                        countryCode = if (countryCode.isEmpty()) singleCity.name else countryCode,
                        countryImage = CountryFlagResolver.getFlagResourceIdOrDefault(
                            context,
                            singleCity.countryCode ?: ""
                        ),
                        vpnLocation = Location2(
                            region = singleCity.region,
                            name = parentCategory?.name ?: singleCity.name,
                            countryCode = singleCity.countryCode,
                            description = singleCity.name,
                            "",
                            "",
                            "",
                            "",
                            false,
                            null,
                            null,
                            countryIconRemote = null
                        ),
                        false,
                        viaCountryCode = via?.countryCode,
                        targetCountryCode = target?.countryCode,
                        viaCountryImage = CountryFlagResolver.getFlagResourceIdOrDefault(
                            context,
                            via?.countryCode ?: ""
                        ),
                        targetCountryImage = CountryFlagResolver.getFlagResourceIdOrDefault(
                            context,
                            target?.countryCode ?: ""
                        ),
                        phrases = singleCity.phrases,
                        qualitySignal = level,
                        ping = ping
                    )
                }
                list.add(result)
            }
        }

        // A city row takes its country name, code and flag from the inherited country context; the
        // city's own countryCode is used only inside vpnLocation.
        if (LocationDisplayMode.CITY == displayType) {
            val singleCity = cities[locationId]
            val ping = singleCity?.region?.let { vpnConfigGateway.getPing(region = it) }
            val level = toSignalLevel(ping)
            if (singleCity != null && !selectedIds.contains(singleCity.region)) {
                result = LocationItemCompose(
                    categoryId = parentCategory?.id,
                    categoryName = parentCategory?.name ?: "",
                    categoryOrder = parentCategory?.weight ?: 0,
                    id = singleCity.id,
                    title = singleCity.name,
                    subTitle = "",
                    icon = 0,
                    iconName = null,
                    type = LocationType.CITY,
                    country = locationName,
                    countryCode = countryObj,
                    countryImage = CountryFlagResolver.getFlagResourceIdOrDefault(
                        context,
                        countryObj
                    ),
                    vpnLocation = Location2(
                        region = singleCity.region,
                        name = locationName,
                        countryCode = singleCity.countryCode,
                        description = singleCity.name,
                        "",
                        "",
                        "",
                        "",
                        false,
                        null,
                        null,
                        countryIconRemote = singleCity.iconName
                    ),
                    false,
                    viaCountryCode = null,
                    targetCountryCode = null,
                    viaCountryImage = null,
                    targetCountryImage = null,
                    phrases = singleCity.phrases,
                    qualitySignal = level,
                    ping = ping
                )
                // Cities of the "nl" region are shown as country and city
                if (singleCity.region == "nl") {
                    // copy keeps every other field, so ping, signal and vpnLocation stay as built
                    // above and only the title, subtitle and type change.
                    result = result.copy(
                        title = singleCity.countryCode,
                        subTitle = singleCity.name,
                        type = LocationType.COUNTRY_AND_CITY
                    )
                }
                // Only visible cities reach the list; an excluded region skips this add and leaves
                // result as the placeholder.
                list.add(result)
            }
        }
        // Only nodes that do not build a row recurse, such as categories, countries or unmatched
        // types. Children receive the new country context when this node is a COUNTRY, otherwise
        // the context this node inherited.
        if (displayType != LocationDisplayMode.CITY
            && displayType != LocationDisplayMode.COUNTRY_AND_CITY
            && displayType != LocationDisplayMode.DOUBLE_LOCATION
            && !item.items.isEmpty()
        ) {
            val childNodes = item.items
            for (childNode in childNodes) {
                buildLocationItems(
                    node = childNode,
                    categories = categories,
                    countries = countries,
                    cities = cities,
                    list = list,
                    country = locationName,
                    countryCode = countryObj,
                    countryId = locationCountryId,
                    parentCategory = parentCategory
                )
            }
        }
        return result
    }

    /**
     * Returns an insertion-ordered map from tab to groups; the grouping source decides whether
     * groups hold single items or all items of one country code.
     */
    private suspend fun buildLocationMap(
        response: LocationCategoriesResponse,
        grouping: LocationService.Source,
    ): Map<CategoryTab, List<LocationGroup>> {
        val categories = response.categories
        val countries = response.countries
        val nodes = response.items
        val cities = response.locations

        // HashMap put keeps the last entry when ids repeat, so a later category, country or city
        // with the same id replaces an earlier one.
        val categoryMap = HashMap<String, LocationCategory>()
        categories.forEach { category ->
            categoryMap.put(category.id, category)
        }

        val countryMap = HashMap<String, LocationCountry>()
        countries.forEach { country ->
            countryMap.put(country.id, country)
        }

        val cityMap = HashMap<String, LocationCity>()
        cities.forEach { city ->
            cityMap.put(city.id, city)
        }

        val items = ArrayList<LocationItemCompose>()
        // Each root node's category is found by the root's own id; a root with no matching
        // category gives items with a null categoryId, which then form their own tab with an empty
        // id and name.
        nodes.forEach { node ->
            buildLocationItems(
                node = node,
                categories = categoryMap,
                countries = countryMap,
                cities = cityMap,
                list = items,
                country = "",
                countryCode = "",
                countryId = "",
                parentCategory = categoryMap[(node.value as LocationItems).id]
            )
        }

        // Takes one value from the gateway flow; if the flow is empty or emits null, it falls back
        // to the interactor's auto-connect result, which can itself be null.
        val selectedLocation = locationGateway.observeSelectedLocation().firstOrNull()
            ?: getSelectedLocation()

        // groupBy keeps keys in first-appearance order, so tabs follow tree order and weight
        // ranking lives only in CategoryTab.order. Its groups are never empty, so each tab's
        // weight is always found in weights.
        val itemsByCategory = items.groupBy { it.categoryId }
        // Each distinct weight appears once, highest first; for tab weights 10, 30, 10 and 20 this
        // gives [30, 20, 10], so the weight-20 tab gets order 1.
        val weights = items.map { it.categoryOrder }.distinct()
            .sortedWith(DescendingIntComparator())
        // LinkedHashMap keeps tabs in the order they are put, which is the groupBy key order.
        val tabs = LinkedHashMap<CategoryTab, MutableList<LocationGroup>>()
        when (grouping) {
            // In auto-connect mode every item is its own group, and city rows are rewritten to
            // show the country as title and the city as subtitle.
            LocationService.Source.AUTO_CONNECT_LOCATION -> itemsByCategory.forEach { categoryItems ->
                tabs.put(
                    CategoryTab(
                        id = categoryItems.value.firstOrNull()?.categoryId ?: "",
                        name = categoryItems.value.firstOrNull()?.categoryName ?: "",
                        order = (categoryItems.value.firstOrNull()?.categoryOrder
                            ?: 0).positionOf(weights),
                    ),
                    categoryItems.value.map { entry ->
                        if (entry.type == LocationType.CITY) {
                            LocationGroup(
                                listOf(
                                    entry.copy(
                                        title = entry.country ?: "",
                                        subTitle = entry.title,
                                        iconName = entry.iconName,
                                        type = LocationType.COUNTRY_AND_CITY
                                    )
                                )
                            )
                        } else {
                            LocationGroup(listOf(entry))
                        }
                    }.toMutableList()
                )
            }

            // In location mode items in a tab are grouped by country code, with a null code
            // grouped under an empty string; groups follow each code's first appearance.
            LocationService.Source.LOCATION -> itemsByCategory.forEach { categoryItems ->
                tabs.put(
                    CategoryTab(
                        id = categoryItems.value.firstOrNull()?.categoryId ?: "",
                        name = categoryItems.value.firstOrNull()?.categoryName ?: "",
                        order = (categoryItems.value.firstOrNull()?.categoryOrder
                            ?: 0).positionOf(weights),
                    ),
                    categoryItems.value.groupBy { it.countryCode ?: "" }.map {
                        // Each group holds every item of one country code, in tree order.
                        LocationGroup(
                            locations = it.value
                        )
                    }
                        .toMutableList()
                )
            }
        }

        // The optimal location entry goes first in the last group
        tabs.values.lastOrNull()?.add(
            index = 0,
            element = LocationGroup(
                listOf(
                    LocationItemCompose(
                        categoryId = "-1",
                        categoryName = "",
                        categoryOrder = 0,
                        id = null,
                        title = "optimal",
                        subTitle = "Optimal Location",
                        icon = 0,
                        iconName = null,
                        type = LocationType.OPTIMAL,
                        country = null,
                        countryCode = null,
                        countryImage = null,
                        vpnLocation = selectedLocation,
                        false,
                        viaCountryCode = null,
                        targetCountryCode = null,
                        viaCountryImage = null,
                        targetCountryImage = null,
                        phrases = null,
                        qualitySignal = 0,
                    )
                )
            )
        )

        // With no visible items there are no tabs, so lastOrNull is null and the optimal entry is
        // not added.
        return tabs
    }

    /**
     * Reads only the first emission of the locations flow; an empty flow or a null emission gives
     * null without building anything.
     */
    private suspend fun loadLocationGroups(
        grouping: LocationService.Source,
    ) = locationGateway.observeLocations().firstOrNull()?.let { items -> buildLocationMap(items, grouping) }
}
