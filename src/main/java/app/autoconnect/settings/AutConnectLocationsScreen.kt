/*
 * Builds the auto-connect location picker: a toolbar, a search field and a pager of category tabs,
 * where each tab lists location groups or an error state with a retry. LocationsScreen reads the
 * tab data, the current protocol and the stored auto-connect location from Koin view models. It
 * wraps each user action in a remembered callback and hands everything to
 * AutConnectLocationScreenInternal, which lays out the tabs and sends each tab's groups to
 * LocationList. LocationList draws only the first item of each group and picks a row composable by
 * that item's type. Each row pairs a selection test with a select helper that reshapes the item's
 * Location2 before passing it up. Page changes flow from the pager through PagerPageCollector to
 * refreshTab, and a search query carries the page that is visible when the text changes.
 */
package app.autoconnect.settings

import androidx.annotation.ColorRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import autoconnect.AutoConnectViewModel
import app.compose.view.SearchView
import app.compose.view.TabItem
import app.compose.view.TabLayout
import app.compose.view.TabsContent
import app.compose.view.Toolbar
import app.dialog.AppDialog
import app.theme4.Dimens.locationTextSize
import app.theme4.Dimens.retryTopPadding
import locals.LocalAppTheme
import app.location2.CategoryTab
import app.location2.Location2
import app.location2.LocationGroup
import app.location2.LocationItemCompose
import app.location2.LocationType
import app.navigation2.FeatureNavigatorViewModel
import com.ralvidor.connect.R
import theme.AppTheme
import app.protocol.protocolIdOf
import unnamed.ActionText
import unnamed.BodyText
import unnamed.TitleText
import java.util.Locale
import app.vpn.di.VpnViewModel
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named

/**
 * Treats an item as selected when its location's region equals the primary one. A null primary and
 * a null item location (or two null regions) compare equal, so such an item also reads as
 * selected.
 */
private fun isLocationSelected(primary: Location2?, item: LocationItemCompose): Boolean {
    return primary?.region == item.vpnLocation?.region
}

/**
 * Passes the item's location on unchanged, which is null when the item carries none.
 */
private fun selectLocation(onClick: (Location2?) -> Unit, item: LocationItemCompose) {
    onClick(item.vpnLocation)
}

/**
 * Copies the item's location with the row title as name and the subtitle as description, using an
 * empty string when there is no subtitle. A null location yields null.
 */
private fun selectCountryAndCity(onClick: (Location2?) -> Unit, item: LocationItemCompose) {
    val location = item.vpnLocation
    onClick(
        location?.copy(
            name = item.title,
            description = item.subTitle ?: ""
        )
    )
}

/**
 * Uses the same region comparison as isLocationSelected, null cases included.
 */
private fun isCategorySelected(primary: Location2?, item: LocationItemCompose): Boolean {
    return primary?.region == item.vpnLocation?.region
}

/**
 * Swaps the roles of the text fields: the category name (or an empty string) becomes the name, and
 * the row title becomes the description.
 */
private fun selectCategoryAndDouble(onClick: (Location2?) -> Unit, item: LocationItemCompose) {
    val location = item.vpnLocation
    onClick(
        location?.copy(
            name = item.categoryName ?: "",
            description = item.title
        )
    )
}

/**
 * Region equality, the same as the other selection tests.
 */
private fun isCategoryAndCountrySelected(
    primary: Location2?,
    item: LocationItemCompose
): Boolean {
    return primary?.region == item.vpnLocation?.region
}

/**
 * Builds the same copy as selectCategoryAndDouble: the category name (or empty) as name and the
 * title as description.
 */
private fun selectCategoryAndCountry(
    onClick: (Location2?) -> Unit,
    item: LocationItemCompose
) {
    val location = item.vpnLocation
    onClick(
        location?.copy(
            name = item.categoryName ?: "",
            description = item.title
        )
    )
}

/**
 * Shows one row per LocationGroup, built only from that group's first location, with the row type
 * chosen from that location's type.
 */
@Composable
fun LocationList(
    theme: AppTheme,
    primary: Location2?,
    protocol: Int?,
    map: List<LocationGroup>,
    onSelect: (Location2?) -> Unit,
) {
    // The content type is the group's location count, so groups with equal counts share recycled
    // slots. The lambda is remembered per map, so it changes only when a new list arrives.
    val groupCountByIndex = remember(map) { { index: Int -> map[index].locations.size } }
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(theme.listBackgroundColor)),
        contentPadding = PaddingValues(horizontal = 16.dp)
    ) {
        // Every group must hold at least one location, because the first one is read for each
        // index and first() throws on an empty list.
        items(
            count = map.size,
            contentType = groupCountByIndex
        ) { index ->
            val locationItem = map[index].locations.first()
            // Only the first item's type picks the row. DOUBLE_EXPAND and any other type draw
            // nothing, yet the divider below is still added for them.
            when (locationItem.type) {
                LocationType.OPTIMAL -> {
                    OptimalLocationItem(
                        theme,
                        isSelect = { isLocationSelected(primary, locationItem) },
                        onClickItem = { selectLocation(onSelect, locationItem) }
                    )
                }

                LocationType.DOUBLE_EXPAND -> {}

                LocationType.COUNTRY_AND_CITY -> {
                    // This row receives its selection as a Boolean computed during composition,
                    // while the other rows get a lambda that they call when they compose.
                    CountryAndCityItem(
                        theme,
                        locationItem,
                        onClickItem = { selectCountryAndCity(onSelect, locationItem) },
                        isSelected = primary?.region == locationItem.vpnLocation?.region
                    )
                }

                // protocol is passed only to this row type, where it decides whether the radio
                // button is enabled.
                LocationType.CATEGORY_AND_DOUBLE -> CategoryAndDoubleLocation(
                    theme,
                    protocol,
                    locationItem,
                    isSelect = { isCategorySelected(primary, locationItem) },
                    onClickItem = { selectCategoryAndDouble(onSelect, locationItem) }
                )

                LocationType.CATEGORY_AND_COUNTRY_AND_CITY -> CategoryAndCityLocation(
                    theme,
                    locationItem,
                    isSelect = { isCategoryAndCountrySelected(primary, locationItem) },
                    onClickItem = { selectCategoryAndCountry(onSelect, locationItem) }
                )

                else -> {}
            }
            // For map.size 3, indices 0 and 1 get a divider and index 2 does not.
            if (index != map.size - 1) {
                DividerLocation(theme.dividerColor)
            }
        }
    }
}

/**
 * Error state for a tab whose group list is empty. It centres a title, a body line and a clickable
 * retry text in the space left above the navigation bar and keyboard.
 */
@Composable
fun EmptyStateList(
    theme: AppTheme,
    onItemClickAction: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .imePadding(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TitleText(
                text = stringResource(id = R.string.something_went_wrong),
                color = colorResource(theme.primaryTextColor),
                textAlign = TextAlign.Center
            )
            BodyText(
                text = stringResource(id = R.string.please_try_again),
                color = colorResource(theme.secondaryTextColor),
                textAlign = TextAlign.Center
            )
            // Only the retry text is clickable. Because clickable comes before padding, the top
            // padding is part of the touch area.
            ActionText(
                text = stringResource(id = R.string.retry),
                color = colorResource(theme.radioColor),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .clickable(onClick = { onItemClickAction() })
                    .padding(top = retryTopPadding)
            )
        }
    }
}

/**
 * Fixed 48dp row for the optimal choice. The whole row and the radio button share onClickItem, and
 * the row shows no ripple because indication is null.
 */
@Composable
fun OptimalLocationItem(
    theme: AppTheme,
    isSelect: () -> Boolean,
    onClickItem: () -> Unit
) {
    Row(
        modifier = Modifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClickItem
            )
            .fillMaxWidth()
            .height(48.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(theme.optimalIcon),
            contentDescription = null,
            tint = Color.Unspecified
        )
        Spacer(Modifier.width(16.dp))
        LocationText(
            text = stringResource(id = R.string.optimal_location),
            color = theme.primaryTextColor
        )
        // The weighted spacer pushes the radio button to the end of the row.
        Spacer(Modifier.weight(1f))
        // All three radio colors use the same resource, so selected and unselected differ only by
        // the filled dot.
        RadioButton(
            selected = isSelect(),
            onClick = onClickItem,
            enabled = true,
            colors = RadioButtonDefaults.colors(
                selectedColor = colorResource(theme.radioColor),
                unselectedColor = colorResource(theme.radioColor),
                disabledColor = colorResource(theme.radioColor)
            )
        )
    }
}

/**
 * Row for a country with its city. The flag is loaded through Coil when a usable country code
 * exists and is otherwise drawn from a local drawable.
 */
@Composable
fun CountryAndCityItem(
    theme: AppTheme,
    locationItem: LocationItemCompose,
    onClickItem: () -> Unit,
    isSelected: Boolean
) {
    Row(
        modifier = Modifier
            .height(56.dp)
            .clickable(onClick = { onClickItem() }),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A code that is null, empty or "0" counts as no code and takes the local image branch.
        if (!locationItem.countryCode.isNullOrEmpty() && locationItem.countryCode != "0") {
            val context = LocalContext.current
            // Keyed on the country code, so a row slot that a new list gives another location
            // works out that location's name.
            val country by remember(locationItem.countryCode) {
                derivedStateOf {
                    // Example: the code "FR" gives the English display name "France", which
                    // becomes the image request data.
                    locationItem.countryCode?.let { code ->
                        Locale("", code).getDisplayCountry(Locale.ENGLISH)
                    } ?: ""
                }
            }
            // Disk caching is off for this request. When loading fails, Coil shows the error
            // drawable: the item's country image, or the unknown icon.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(country)
                    .diskCachePolicy(CachePolicy.DISABLED)
                    .error(locationItem.countryImage ?: R.drawable.ic_list_unknown)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        } else {
            // With a null countryImage, the unknown icon is drawn unclipped and Fit-scaled. With a
            // resource, the image is clipped to a circle and cropped.
            Image(
                painter = painterResource(locationItem.countryImage ?: R.drawable.ic_list_unknown),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .imageTint(locationItem.countryImage),
                contentScale = iconSize(locationItem.countryImage)
            )
        }
        Spacer(Modifier.width(16.dp))
        Column(
            modifier = Modifier.weight(1f)
        ) {
            // A null country shows as empty text. The second line prefers subTitle and falls back
            // to title.
            LocationText(locationItem.country ?: "", color = theme.primaryTextColor)
            CityText(locationItem.subTitle ?: locationItem.title, color = theme.cityTextColor)
        }
        // The row click and the radio button both call onClickItem.
        RadioButton(
            selected = isSelected,
            onClick = onClickItem,
            enabled = true,
            colors = RadioButtonDefaults.colors(
                selectedColor = colorResource(theme.radioColor),
                unselectedColor = colorResource(theme.radioColor),
                disabledColor = colorResource(theme.radioColor)
            )
        )
    }
}

/**
 * Row for a two-hop location: two overlapping 20dp icons (via and target) in a 40dp box, then the
 * title and a radio button.
 */
@Composable
fun CategoryAndDoubleLocation(
    theme: AppTheme,
    protocol: Int?,
    locationItem: LocationItemCompose,
    isSelect: () -> Boolean,
    onClickItem: () -> Unit
) {
    Row(
        modifier = Modifier
            .height(56.dp)
            .fillMaxWidth()
            .clickable(onClick = { onClickItem() }),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each padded 27dp box is centred in 40dp, so it starts 6.5dp in. The via icon therefore
        // sits at x 6.5, y 13.5 (lower left) and the target icon at x 13.5, y 6.5 (upper right).
        // The target icon is drawn on top because it comes second.
        Box(
            modifier = Modifier.size(40.dp),
            contentAlignment = Alignment.Center
        ) {
            Box(modifier = Modifier.padding(top = 7.dp, end = 7.dp)) {
                // A remote via icon wins over the local drawable. Only a null remote value falls
                // back to the resource or the unknown icon.
                if (locationItem.vpnLocation?.viaCountryIconRemote == null) {
                    Image(
                        painter = painterResource(locationItem.viaCountryImage ?: R.drawable.ic_list_unknown),
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .imageTint(locationItem.viaCountryImage),
                        contentScale = iconSize(locationItem.viaCountryImage)
                    )
                } else {
                    AsyncImage(
                        model = locationItem.vpnLocation?.viaCountryIconRemote,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                }
            }
            Box(modifier = Modifier.padding(start = 7.dp, bottom = 7.dp)) {
                // Same choice as above, applied to the target icon.
                if (locationItem.vpnLocation?.targetCountryIconRemote == null) {
                    Image(
                        painter = painterResource(locationItem.targetCountryImage ?: R.drawable.ic_list_unknown),
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .imageTint(locationItem.targetCountryImage),
                        contentScale = iconSize(locationItem.targetCountryImage)
                    )
                } else {
                    AsyncImage(
                        model = locationItem.vpnLocation?.targetCountryIconRemote,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
        Spacer(Modifier.width(16.dp))
        LocationText(locationItem.title, modifier = Modifier.weight(1f), color = theme.primaryTextColor)
        // The button is disabled when protocol equals 4. Because all three colors match, it looks
        // the same either way, and the row's own clickable still calls onClickItem.
        RadioButton(
            selected = isSelect(),
            onClick = onClickItem,
            enabled = protocol != 4,
            colors = RadioButtonDefaults.colors(
                selectedColor = colorResource(theme.radioColor),
                unselectedColor = colorResource(theme.radioColor),
                disabledColor = colorResource(theme.radioColor)
            )
        )
    }
}

/**
 * Uses the same flag logic as CountryAndCityItem but shows a single text line, the title.
 */
@Composable
fun CategoryAndCityLocation(
    theme: AppTheme,
    locationItem: LocationItemCompose,
    isSelect: () -> Boolean,
    onClickItem: () -> Unit
) {
    Row(
        modifier = Modifier
            .height(56.dp)
            .fillMaxWidth()
            .clickable(onClick = { onClickItem() }),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Applies the same code test, English name lookup, request and fallbacks as
        // CountryAndCityItem.
        if (!locationItem.countryCode.isNullOrEmpty() && locationItem.countryCode != "0") {
            val context = LocalContext.current
            val country by remember(locationItem.countryCode) {
                derivedStateOf {
                    locationItem.countryCode?.let { code ->
                        Locale("", code).getDisplayCountry(Locale.ENGLISH)
                    } ?: ""
                }
            }
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(country)
                    .diskCachePolicy(CachePolicy.DISABLED)
                    .error(locationItem.countryImage ?: R.drawable.ic_list_unknown)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        } else {
            Image(
                painter = painterResource(locationItem.countryImage ?: R.drawable.ic_list_unknown),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .imageTint(locationItem.countryImage),
                contentScale = iconSize(locationItem.countryImage)
            )
        }
        Spacer(Modifier.width(16.dp))
        LocationText(locationItem.title, modifier = Modifier.weight(1f), color = theme.primaryTextColor)
        // Always enabled, unlike the button in CategoryAndDoubleLocation.
        RadioButton(
            selected = isSelect(),
            onClick = onClickItem,
            enabled = true,
            colors = RadioButtonDefaults.colors(
                selectedColor = colorResource(theme.radioColor),
                unselectedColor = colorResource(theme.radioColor),
                disabledColor = colorResource(theme.radioColor)
            )
        )
    }
}

@Composable
fun DividerLocation(
    @ColorRes color: Int
) {
    Divider(
        color = colorResource(color),
        thickness = 1.dp
    )
}

/**
 * Example: a drawable id gives Crop, so the resource fills its 24dp or 20dp square, while null
 * gives Fit for the fallback icon. imageTint keys on the same nullable id, so cropping and
 * circular clipping go together.
 */
fun iconSize(iconRes: Int?): ContentScale = if (iconRes != null) ContentScale.Crop else ContentScale.Fit

// Clips the image to a circle only when an icon resource is present.
fun Modifier.imageTint(iconRes: Int?): Modifier =
    this.then(if (iconRes != null) Modifier.clip(CircleShape) else Modifier)

/**
 * Main row text, sized by the theme dimension locationTextSize. The color is a resource id
 * resolved here.
 */
@Composable
fun LocationText(
    text: String,
    modifier: Modifier = Modifier,
    @ColorRes color: Int
) {
    Text(
        text,
        modifier = modifier,
        style = TextStyle(
            color = colorResource(color),
            fontSize = locationTextSize
        )
    )
}

/**
 * Secondary line with a fixed size of 13sp, also taking a color resource id.
 */
@Composable
fun CityText(
    text: String,
    modifier: Modifier = Modifier,
    @ColorRes color: Int
) {
    Text(
        text,
        modifier = modifier,
        style = TextStyle(
            color = colorResource(color),
            fontSize = 13.sp
        )
    )
}

/**
 * Entry composable. Its default arguments resolve the view models through Koin, with the navigator
 * taken under the "root" qualifier.
 */
@Composable
fun LocationsScreen(
    navController: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    viewModel: AutoConnectViewModel = koinViewModel(),
    vpnViewModel: VpnViewModel = koinViewModel()
) {
    val theme = LocalAppTheme.current
    // The protocol name is collected lifecycle-aware and mapped to an id on each recomposition.
    // That id affects only CategoryAndDoubleLocation rows.
    val protocolName by vpnViewModel.protocol.collectAsStateWithLifecycle()
    val protocol = protocolIdOf(protocolName)
    // Tab data is read from the view model on every recomposition, and the pager's page count
    // lambda reads its size.
    val locationsTab = viewModel.getTabLocations()
    val pagerState = rememberPagerState(initialPage = 0, pageCount = { locationsTab.size })
    // The stored auto-connect location drives every row's selection test.
    val selectedLocation by viewModel.getAutoConnectLocation().collectAsStateWithLifecycle()

    // These remembered callbacks have no keys, so they keep the view models and pagerState from
    // the first composition. pagerState is itself remembered, so reading currentPage inside them
    // gives the current page.
    val toolbarAction = remember<() -> Unit> {
        {
            navController.canNavigate()
        }
    }

    // Retry on an empty tab first passes that tab to the view model and then calls canNavigate.
    val emptyStateListTabClickAction = remember<(CategoryTab) -> Unit> {
        { tab ->
            viewModel.onTabSelected(tab)
            navController.canNavigate()
        }
    }

    // The query is sent together with the page that is visible at the moment of typing.
    val searchOnValueChange = remember<(String) -> Unit> {
        { text ->
            viewModel.onSearchQueryChanged(text, pagerState.currentPage)
        }
    }

    val onTabSelect = remember<(String) -> Unit> {
        { text ->
            viewModel.trackLocationTabSelected(text)
        }
    }

    // The Shadowsocks check of a pick (a location with its own Shadowsocks host and password opened
    // the unavailable dialog) has no counterpart: no location of this build carries those fields,
    // so a pick is selected and the screen closes, whatever the protocol.
    val locationListOnSelectLocation = remember<(Location2?, CategoryTab) -> Unit> {
        { locationItem, tab ->
            viewModel.selectTab(locationItem, tab)
            // The pick is stored through selectTab before canNavigate runs, so the view model
            // already holds the choice.
            navController.canNavigate()
        }
    }

    // Dialog state is collected here, outside the internal layout, so a dialog can appear whatever
    // each tab shows.
    AppDialog(viewModel.dialogState.collectAsStateWithLifecycle().value)

    // Keyed on Unit, so the screen is tracked once when it enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.trackLocationsScreenShown()
    }

    // snapshotFlow emits the starting page (0) and then each change to a different page, and every
    // value reaches refreshTab through PagerPageCollector. The effect restarts only if pagerState
    // changes.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }
            .collect(PagerPageCollector(viewModel))
    }

    AutConnectLocationScreenInternal(
        theme = theme,
        protocol = protocol,
        selectedLocation = selectedLocation,
        pagerState = pagerState,
        locationsTab = locationsTab,
        emptyStateListTabClickAction = emptyStateListTabClickAction,
        locationListOnSelectLocation = locationListOnSelectLocation,
        searchOnValueChange = searchOnValueChange,
        onTabSelect = onTabSelect,
        toolbarAction = toolbarAction
    )
}

/**
 * Stateless layout: everything it shows, and every action it triggers, arrives as a parameter.
 */
@Composable
fun AutConnectLocationScreenInternal(
    theme: AppTheme,
    protocol: Int?,
    selectedLocation: Location2?,
    pagerState: PagerState,
    locationsTab: Map<CategoryTab, List<LocationGroup>>,
    emptyStateListTabClickAction: (CategoryTab) -> Unit,
    locationListOnSelectLocation: (Location2?, CategoryTab) -> Unit,
    searchOnValueChange: (String) -> Unit,
    onTabSelect: (String) -> Unit,
    toolbarAction: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor))
    ) {
        Toolbar(
            theme = theme,
            title = stringResource(id = R.string.compose_title_locations),
            color = colorResource(theme.backgroundColor),
            modifier = Modifier.statusBarsPadding(),
            onClickAction = { toolbarAction() }
        )
        // With no tabs at all, only the toolbar is shown, with no search field, tab row or pager.
        if (locationsTab.isNotEmpty()) {
            // The tab list is rebuilt from the map entries on each recomposition.
            val tabList = ArrayList<TabItem>()
            for (entry in locationsTab.entries) {
                tabList.add(
                    TabItem(entry.key.name, entry.key.order) {
                        // Each tab's content shows the error state when its group list is empty
                        // and the location list otherwise.
                        if (entry.value.isEmpty()) {
                            EmptyStateList(
                                theme,
                                onItemClickAction = { emptyStateListTabClickAction(entry.key) }
                            )
                        } else {
                            LocationList(
                                theme = theme,
                                primary = selectedLocation,
                                protocol = protocol,
                                map = entry.value,
                                onSelect = { location ->
                                    locationListOnSelectLocation(location, entry.key)
                                }
                            )
                        }
                    }
                )
            }
            // Tabs are ordered by category order rather than map iteration order. sortBy is
            // stable, so equal orders keep map order; for example, orders 2, 0, 1 become 0, 1, 2.
            tabList.sortBy { it.index }

            Spacer(Modifier.height(16.dp))
            SearchView(
                placeholder = stringResource(R.string.search_locations),
                theme = theme,
                modifier = Modifier.padding(horizontal = 16.dp),
                onValueChange = searchOnValueChange
            )
            Spacer(Modifier.height(16.dp))

            // TabLayout and TabsContent share pagerState and the same sorted list, whose size
            // matches the pager's page count.
            TabLayout(
                tabs = tabList,
                pagerState = pagerState,
                theme = theme,
                tabBackgroundColor = theme.backgroundColor,
                onTabSelect = onTabSelect
            )

            TabsContent(
                tabs = tabList,
                pagerState = pagerState
            )
        }
    }
}
