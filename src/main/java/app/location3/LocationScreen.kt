/*
 * Renders the location list as a pager with one page per category tab, each page a lazy list of
 * the view model's groups for that tab. Tabs are ordered by their order field, and search and sort
 * send that value, not the page index, to the view model for the page on screen. A one-location
 * group is a single row that connects on tap; a larger group is a country header that lists its
 * cities when expanded. Favourites are matched by location id plus tab id, so a location can be a
 * favourite in one tab and not in another.
 */
package app.location3

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.compose.view.SearchView
import app.compose.view.TabItem
import app.compose.view.TabLayout
import app.compose.view.TabsContent
import app.compose.view.Toolbar
import app.autoconnect.settings.EmptyStateList
import app.location2.CategoryTab
import app.location2.LocationGroup
import app.location2.LocationItemCompose
import app.location2.LocationType
import app.locations.LocationsViewModel
import app.navigation2.FeatureNavigatorViewModel
import com.ralvidor.connect.R
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme

/**
 * The location list: a tab per location category, a search over the open tab, rows grouped by
 * country (a country of several cities opens on tap), a star per row for the favourites. Picking
 * a row selects that location for the VPN and closes the screen.
 */
@Composable
fun LocationScreen(
    viewModel: LocationsViewModel = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"), key = "root"),
    theme: AppTheme = LocalAppTheme.current,
    modifier: Modifier = Modifier,
) {
    // Sorting by order makes page i the tab with the i-th smallest order; for example, orders 2,
    // 0, 1 give pages for 0, 1, 2.
    val tabs = viewModel.locationTabs.keys.sortedBy { it.order }
    val pagerState = rememberPagerState { tabs.size }
    val favorites by viewModel.favoriteLocations.collectAsStateWithLifecycle()
    val selected by viewModel.eventState.collectAsStateWithLifecycle()
    val loadFailed by viewModel.loadFailed.collectAsStateWithLifecycle()
    // The query lives only in this composition and is passed to every page, so the no-match
    // message can quote it.
    var query by remember { mutableStateOf("") }
    // The view model reports a saved selection once; the list then closes.
    LaunchedEffect(selected) { if (selected) navigator.canNavigate() }

    // Each page reads its groups from locationTabs by tab; a tab with no entry gets an empty list
    // and so shows the no-match message.
    val tabItems = tabs.mapIndexed { index, tab ->
        TabItem(tab.name, index) {
            LocationList(viewModel, tab, viewModel.locationTabs[tab].orEmpty(), favorites, query, theme)
        }
    }
    Column(modifier.fillMaxSize().background(colorResource(theme.backgroundColor()))) {
        Toolbar(
            theme = theme,
            title = stringResource(R.string.compose_title_locations),
            modifier = Modifier.statusBarsPadding(),
            onClickAction = { navigator.canNavigate() },
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Search runs only for the open tab; while there are no tabs the text is still kept,
            // but no search is sent.
            SearchView(
                placeholder = stringResource(R.string.search_locations),
                theme = theme,
                modifier = Modifier.weight(1f).padding(16.dp),
                onValueChange = { text ->
                    query = text
                    tabs.getOrNull(pagerState.currentPage)?.let { viewModel.searchLocations(text, it.order) }
                },
            )
            // Name order, A to Z or Z to A, of the open tab; the choice is kept.
            Text(
                stringResource(R.string.location_sort),
                color = colorResource(theme.accentColor()),
                modifier = Modifier.clickable {
                    // Sorting applies to the open tab, which is named by its order value.
                    tabs.getOrNull(pagerState.currentPage)?.let { viewModel.switchTab(it.order) }
                }.padding(16.dp),
            )
        }
        // No catalogue: the location lists' error state, whose retry fetches it again.
        if (loadFailed) EmptyStateList(theme) { viewModel.retryLoad() }
        TabLayout(
            tabs = tabItems,
            pagerState = pagerState,
            theme = theme,
            tabBackgroundColor = theme.backgroundColor(),
            onTabSelect = { title -> viewModel.trackTabSelected(title) },
        )
        TabsContent(tabItems, pagerState)
    }
}

/**
 * Draws one tab's page. With no groups it shows the no-match text and a fastest-connect action,
 * then returns before the list. Otherwise each group becomes one row, or a header followed by its
 * cities when expanded, and then a divider.
 */
@Composable
private fun LocationList(
    viewModel: LocationsViewModel,
    tab: CategoryTab,
    groups: List<LocationGroup>,
    favorites: Set<String>,
    query: String,
    theme: AppTheme,
) {
    if (groups.isEmpty()) {
        Text(
            stringResource(R.string.message_no_matches_found_location, query),
            color = colorResource(theme.secondaryTextColor()),
            modifier = Modifier.padding(16.dp),
        )
        // No match: the selected location, else the best one, is offered instead.
        Text(
            stringResource(R.string.location_connect_fastest),
            color = colorResource(theme.accentColor()),
            modifier = Modifier.clickable {
                viewModel.trackFastestConnectClicked()
                viewModel.connectSelectedLocation(tab)
            }.padding(16.dp),
        )
        return
    }
    // Favourite keys pair the location id with this tab's id; for example, id 17 in tab "fav"
    // gives "17+fav".
    fun isFavorite(item: LocationItemCompose) = favorites.contains("${item.id}+${tab.id}")
    LazyColumn(Modifier.fillMaxSize()) {
        groups.forEachIndexed { position, group ->
            val first = group.locations.first()
            // A single location shows its subtitle, or its country when the subtitle is null or
            // empty; its star sends its own id.
            if (group.locations.size == 1) {
                item {
                    LocationRow(first, first.title, first.subTitle.takeUnless { it.isNullOrEmpty() } ?: first.country, isFavorite(first), theme,
                        onStar = { viewModel.toggleFavoriteLocation(first.id ?: "", position, first.country ?: first.title, tab) },
                        onClick = { viewModel.connectToLocation(first.vpnLocation, tab) })
                }
            } else {
                // A country of several cities: its row opens the cities; its star marks them all.
                val expanded = viewModel.expandedItems.contains(position)
                // The header's star is filled only when every city in the group is a favourite.
                // Its toggle sends an empty id and the group's position rather than a city id, and
                // tapping the header calls toggleFavorite with that position instead of
                // connecting.
                item {
                    LocationRow(first, first.country ?: first.title, null, group.locations.all(::isFavorite), theme,
                        onStar = { viewModel.toggleFavoriteLocation("", position, first.country ?: first.title, tab) },
                        onClick = { viewModel.toggleFavorite(position) })
                }
                // Expansion is looked up by the group's position alone, so it stays with the
                // position, not the country, when the list changes.
                if (expanded) {
                    group.locations.forEach { city ->
                        item {
                            // Cities are indented under their header and connect on tap, as single
                            // rows do.
                            LocationRow(city, city.title, city.subTitle, isFavorite(city), theme, Modifier.padding(start = 24.dp),
                                onStar = { viewModel.toggleFavoriteLocation(city.id ?: "", position, city.country ?: city.title, tab) },
                                onClick = { viewModel.connectToLocation(city.vpnLocation, tab) })
                        }
                    }
                }
            }
            // A divider follows every group, whether single or expanded.
            item { HorizontalDivider(color = colorResource(theme.dividerColor())) }
        }
    }
}

/**
 * Draws one 56 dp row holding the flag, the name and subtitle, and the star. A null countryImage
 * counts as 0, so no image is drawn for it.
 */
@Composable
private fun LocationRow(
    item: LocationItemCompose,
    title: String,
    subTitle: String?,
    isFavorite: Boolean,
    theme: AppTheme,
    modifier: Modifier = Modifier,
    onStar: () -> Unit,
    onClick: () -> Unit,
) {
    Row(
        modifier.fillMaxWidth().height(56.dp).clickable(onClick = onClick).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val flag = item.countryImage ?: 0
        if (flag != 0) {
            Image(painterResource(flag), contentDescription = null, modifier = Modifier.size(24.dp).clip(CircleShape))
        }
        Spacer(Modifier.width(16.dp))
        Column(Modifier.weight(1f)) {
            // The optimal row always shows the fixed optimal-location string in place of the title
            // it is given.
            val name = if (item.type == LocationType.OPTIMAL) stringResource(R.string.optimal_location_name) else title
            Text(name, color = colorResource(theme.primaryTextColor()), fontSize = 16.sp)
            // The subtitle is hidden when it is empty or equal to the title, for example a city
            // whose subtitle repeats its own name.
            if (!subTitle.isNullOrEmpty() && subTitle != title) {
                Text(subTitle, color = colorResource(theme.cityTextColor), fontSize = 13.sp)
            }
        }
        // The optimal row is not a place of its own and takes no star.
        if (item.type != LocationType.OPTIMAL) {
            // The spoken description joins the add or remove label with the title, so screen
            // readers hear the action and the place rather than the star glyph.
            val label = stringResource(if (isFavorite) R.string.location_favorite_remove else R.string.location_favorite_add)
            Text(
                if (isFavorite) "★" else "☆",
                color = colorResource(if (isFavorite) theme.accentColor() else theme.secondaryTextColor()),
                fontSize = 22.sp,
                modifier = Modifier.semantics { contentDescription = "$label $title" }.clickable(onClick = onStar).padding(8.dp),
            )
        }
    }
}
