/*
 * Shows a dialog of location lists split into category tabs, built from the locations flow of a
 * shared view model. Each emission of that flow rebuilds the pager adapter and re-links the tab
 * layout to it. A title-to-id map lets tab clicks be routed to tracking and selection calls. A
 * subscription-state stream sets the tab row's up-focus target, and each event on the event flow
 * triggers a reconnect and closes the dialog.
 */
package app.locations2

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.core.BaseDialogFragment
import app.core.DialogLayouts
import views.ViewIds
import app.tv.menu.LocationRowData
import app.location2.CategoryTab
import account.AccountViewModel as PaywallViewModel
import app.res.AntivirusColors
import app.ui.viewext.setNextFocusStart
import app.vpn.di.VpnViewModel
import auth2.Code
import auth2.SevenUnits
import auth2.ThirteenUnits
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.tabs.TabLayout
import com.main.tv.databinding.FragmentLocationBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class LocationFragment : BaseDialogFragment(DialogLayouts.LOCATION) {

    private companion object

    /**
     * viewModel and locationViewModel are scoped to the activity and so are shared with it, while
     * flowViewModel is scoped to this fragment.
     */
    private val viewModel by activityViewModel<LocationsViewModel>()
    private val locationViewModel by activityViewModel<PaywallViewModel>()
    private val viewBinding by viewBinding(FragmentLocationBinding::bind)
    private val flowViewModel: VpnViewModel by viewModel()

    // Maps a tab title to its category id
    private val tabTitles = hashMapOf<String, String>()
    /**
     * Holds the placement read in onHiddenChanged and stays empty until the fragment is first
     * shown.
     */
    private var selectedTab = ""
    /**
     * Kept so that setupTabs can remove the previous listener before it adds a new one.
     */
    private var tabListener: TabLayout.OnTabSelectedListener? = null


    /**
     * Only the map keys are used here, and each page is a LocationListFragment built from its tab.
     * A new adapter replaces the old one on every call.
     */
    private fun setupPages(pages: Map<CategoryTab, List<LocationRowData>>) {
        val adapter = TabPagerAdapter(childFragmentManager)
        pages.forEach { (tab, _) ->
            adapter.addFragment(
                fragment = LocationListFragment.newInstance(tab),
                title = tab.name,
            )
        }
        viewBinding.pager.adapter = adapter
    }

    /**
     * Both branches set the same start target. Only the up target changes: TOP_FOCUS for
     * SevenUnits or ThirteenUnits, and NAV_FOCUS for any other state.
     */
    private fun updateFocusOrder(currentState: Code) {
        when (currentState) {
            is SevenUnits, is ThirteenUnits -> {
                viewBinding.locationTabLayout.nextFocusUpId = ViewIds.TOP_FOCUS
                viewBinding.locationTabLayout.setNextFocusStart(ViewIds.TAB_FOCUS)
            }
            else -> {
                viewBinding.locationTabLayout.nextFocusUpId = ViewIds.NAV_FOCUS
                viewBinding.locationTabLayout.setNextFocusStart(ViewIds.TAB_FOCUS)
            }
        }
    }

    private fun onTabSelected(tabName: String) {
        // Ids are matched as strings. A title missing from tabTitles yields null, matches no
        // branch, and so nothing is tracked.
        when (tabTitles[tabName]) {
            "0.1" -> {
                viewModel.trackTabClickWithPlacement("All", selectedTab)
                viewModel.trackLocationsTabClicked()
                // The CategoryTab is rebuilt from the id and title, with 0 as its third argument,
                // rather than taken from the pages map.
                viewModel.onLocationTabSelected(CategoryTab("0.1", tabName, 0))
            }
            "0.2" -> {
                viewModel.trackTabClickWithPlacement("Streaming", selectedTab)
                viewModel.trackStreamingTabClicked()
                viewModel.onLocationTabSelected(CategoryTab("0.2", tabName, 0))
            }
            "0.16" -> {
                // No action for this tab
            }
        }
    }

    private fun setupTabs() {
        viewBinding.locationTabLayout.setTabTextColors(
            ContextCompat.getColor(requireContext(), AntivirusColors.TAB_COLOR),
            ContextCompat.getColor(requireContext(), AntivirusColors.TAB_COLOR)
        )
        viewBinding.locationTabLayout.setupWithViewPager(viewBinding.pager)
        // Without this removal, each emission of the locations flow would add another listener,
        // and each tab click would be handled several times.
        tabListener?.let { viewBinding.locationTabLayout.removeOnTabSelectedListener(it) }
        viewBinding.locationTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab gives the text "null", which finds no entry in tabTitles.
                onTabSelected(tabName = tab?.text.toString())
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Reselecting a tab repeats the same tracking and selection as a fresh selection.
                onTabSelected(tabName = tab?.text.toString())
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        }.also { tabListener = it })
    }

    /**
     * Pages are set first, so the tab layout is linked to a pager that already holds the new
     * adapter.
     */
    private fun showPages(pages: Map<CategoryTab, List<LocationRowData>>) {
        setupPages(pages)
        setupTabs()
    }

    override fun launchOnViewLifecycle() {
        super.launchOnViewLifecycle()

        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors run only while the view is at least STARTED, and they start again each
            // time it returns to that state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

                launch {
                    locationViewModel.subscriptionEvents.collect { currentState ->
                        updateFocusOrder(currentState)
                    }
                }

                launch {
                    viewModel.getLocationsFlow().collect { pages ->
                        if (pages.isNotEmpty()) {
                            tabTitles.clear()
                            val tabKeyValuePairs = pages.keys.associate { it.name to it.id }
                            tabTitles.putAll(tabKeyValuePairs)
                        }
                        showPages(pages)
                    }
                }

                launch {
                    viewModel.getEventFlow().collect {
                        // Switches to the main thread before the reconnect and before closing the
                        // dialog.
                        withContext(Dispatchers.Main) {
                            flowViewModel.reconnectIfActive()
                            getNavigator()?.close()
                        }
                    }
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            viewBinding.pager.requestFocus()
            // A missing "placement arg" extra gives an empty string. The placement is stored
            // before tracking, so later tab clicks report the same placement.
            selectedTab = extras.getString("placement arg").orEmpty()
            viewModel.trackLocationsScreenShown(placement = selectedTab)
        }
    }
}
