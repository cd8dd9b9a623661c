/*
 * Draws a tab strip tied to a PagerState, and the pager whose pages it selects. TabLayout first
 * measures every title at its natural one-line width and adds the widths up. If the total is wider
 * than the space it gets, it uses a scrollable row; if not, it uses a fixed row. TabsContent shows
 * `tabs[page].screen()` for the current page, so both composables need the same tab list and
 * PagerState. Clicking a tab reports its title and then jumps the shared pager to that index.
 */
package app.compose.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.navigationBarsPadding
import kotlinx.coroutines.launch
import theme.AppTheme
import unnamed.bodyMediumTextPlain
import app.theme4.Dimens.dp76

@Composable
public fun TabLayout(
    tabs: List<TabItem>,
    pagerState: PagerState,
    modifier: Modifier = Modifier,
    theme: AppTheme,
    tabBackgroundColor: Int,
    onTabSelect: (String) -> Unit
) {
    // The scope belongs to this composition, so a scroll launched by a tab click is cancelled if
    // TabLayout leaves the screen.
    val coroutineScope = rememberCoroutineScope()

    if (tabs.isEmpty()) return

    SubcomposeLayout(
        modifier = modifier
            .height(46.dp)
            .fillMaxWidth()
    ) { constraints ->
        val constrainedWidth = constraints.maxWidth

        // Measure the labels unconstrained to decide between a scrollable and a fixed tab row.
        val tabPlaceables = subcompose("TabsToMeasure") {
            tabs.forEach { tab ->
                bodyMediumTextPlain(
                    text = tab.title,
                    maxLines = 1,
                    modifier = Modifier.padding(horizontal = 8.dp)
                )
            }
        }.map {
            // Empty Constraints() set no bounds, so each width is the label's full single-line
            // width plus its 8dp padding on each side.
            it.measure(Constraints())
        }

        val totalTabWidth = tabPlaceables.sumOf { it.width }
        // For example, titles measuring 100, 120 and 140 px add up to 360 px, so on a 320 px wide
        // slot the scrollable row is used, while on a 400 px slot the fixed row is used.
        val isTooWide = totalTabWidth > constrainedWidth

        val layoutTabRow = subcompose("FinalTabs") {
            // The highlight comes from tabs.indexOf(tab), which returns the first equal item, so
            // when two tabs are equal only the earlier one gets the accent colour.
            val tabLabel: @Composable (TabItem) -> Unit = { tab ->
                bodyMediumTextPlain(
                    text = tab.title,
                    color = if (pagerState.currentPage == tabs.indexOf(tab)) colorResource(theme.accentColor) else colorResource(
                        theme.secondaryTextColor
                    ),
                    maxLines = 1,
                    modifier = Modifier.padding(
                        vertical = dp76,
                    )
                )
            }
            if (isTooWide) {
                ScrollableTabRow(
                    selectedTabIndex = pagerState.currentPage,
                    edgePadding = 8.dp,
                    indicator = { tabPositions ->
                        if (pagerState.currentPage < tabPositions.size) {
                            // The check above draws the indicator only when currentPage has a
                            // measured tab position, so a pager with more pages than tabs shows no
                            // indicator instead of reading past the positions list.
                            TabRowDefaults.Indicator(
                                modifier = Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage]),
                                color = colorResource(theme.accentColor)
                            )
                        }
                    },
                    divider = { HorizontalDivider(color = colorResource(theme.dividerColor)) }
                ) {
                    tabs.forEachIndexed { index, tab ->
                        val selected = pagerState.currentPage == index
                        Tab(
                            selected = selected,
                            onClick = {
                                coroutineScope.launch {
                                    // The title is reported before the pager moves, and both run
                                    // in order inside one coroutine; scrollToPage jumps straight
                                    // to the page without animating.
                                    onTabSelect(tab.title)
                                    pagerState.scrollToPage(index)
                                }
                            },
                            modifier = Modifier.background(colorResource(tabBackgroundColor))
                        ) {
                            tabLabel(tab)
                        }
                    }
                }
            } else {
                // The fixed row gives each tab an equal share of the width, which only fits
                // because the total natural width was checked above.
                TabRow(
                    selectedTabIndex = pagerState.currentPage,
                    indicator = { tabPositions ->
                        if (pagerState.currentPage < tabPositions.size) {
                            TabRowDefaults.Indicator(
                                modifier = Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage]),
                                color = colorResource(theme.accentColor)
                            )
                        }
                    },
                    divider = { HorizontalDivider(color = colorResource(theme.dividerColor)) }
                ) {
                    tabs.forEachIndexed { index, tab ->
                        val selected = pagerState.currentPage == index
                        Tab(
                            selected = selected,
                            onClick = {
                                coroutineScope.launch {
                                    // Same order as in the scrollable row: report the title, then
                                    // jump the pager.
                                    onTabSelect(tab.title)
                                    pagerState.scrollToPage(index)
                                }
                            },
                            modifier = Modifier.background(colorResource(tabBackgroundColor))
                        ) {
                            tabLabel(tab)
                        }
                    }
                }
            }
        }.first().measure(constraints)

        // Only the final row is placed, at the origin, with the size it measured; the labels from
        // the first pass are measured but never drawn.
        layout(layoutTabRow.width, layoutTabRow.height) {
            layoutTabRow.place(0, 0)
        }
    }
}

@Composable
public fun TabsContent(tabs: List<TabItem>, pagerState: PagerState) {
    // Each page index reads tabs directly, so the PagerState's page count must not be larger than
    // tabs.size.
    HorizontalPager(
        state = pagerState,
        modifier = Modifier.fillMaxSize().navigationBarsPadding(),
        verticalAlignment = Alignment.Top
    ) { page ->
        tabs[page].screen()
    }
}
