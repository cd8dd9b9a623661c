/*
 * Shows the locations of one category tab in a dialog list. newInstance stores the tab in the
 * arguments. When the view is created, and again each time the fragment is unhidden, the fragment
 * reads the cached category map from the shared locations view model. The adapter is built only
 * once. A tapped row is reported to that view model: as a tab-open event when the row has no
 * location, and as a location click otherwise.
 */
package app.locations2

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.BaseDialogFragment
import app.core.DialogLayouts
import app.device.AppSession
import app.location2.CategoryTab
import account.AccountViewModel as PaywallViewModel
import auth2.SevenUnits
import auth2.ThirteenUnits
import by.kirich1409.viewbindingdelegate.viewBinding
import app.tv.menu.LocationRowData
import com.main.tv.databinding.FragmentLocationListBinding
import kotlinx.coroutines.launch
import location3.LocationItem
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import ui.location.LocationRowAdapter

class LocationListFragment : BaseDialogFragment(resId = DialogLayouts.LOCATION_LIST) {

    private val viewBinding: FragmentLocationListBinding by viewBinding(FragmentLocationListBinding::bind)

    /**
     * Activity scope means every category list uses this one instance and its flow cache.
     */
    private val vm: LocationsViewModel by activityViewModel()
    private val settingsVM: PaywallViewModel by activityViewModel()
    private val sessionManager: AppSession by inject()

    companion object {
        private const val CATEGORY_TAB = "CATEGORY_TAB_KEY"

        fun newInstance(categoryTab: CategoryTab): LocationListFragment {
            val args = Bundle().apply {
                putSerializable(CATEGORY_TAB, categoryTab)
            }
            return LocationListFragment().apply {
                arguments = args
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadCategoryItems()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) loadCategoryItems()
    }

    private fun loadCategoryItems() {
        // Returns without showing anything when the argument is missing or is not a CategoryTab,
        // for example when the fragment was created without newInstance.
        val category = requireArguments().getSerializable(CATEGORY_TAB) as? CategoryTab ?: return
        // Reads the replay cache instead of collecting the flow. If nothing has been emitted yet,
        // or the map has no entry for this tab, the method returns and does not wait for later
        // emissions.
        val categoryData = vm.getLocationsFlow().replayCache.firstOrNull()?.get(category) ?: return
        showLocations(categoryData, category)
    }

    private fun showLocations(list: List<LocationRowData>, categoryTab: CategoryTab) {
        // Only the first call builds the adapter. Later calls, such as the one on unhide, leave
        // the existing adapter untouched.
        if (viewBinding.recyclerView.adapter == null) {
            viewBinding.recyclerView.apply {
                // The flag argument is true only when the last cached subscription event is
                // SevenUnits or ThirteenUnits. An empty cache gives false.
                adapter = LocationRowAdapter(
                    list, { data ->
                        when (data.vpnLocation) {
                            // A row without a location makes the click lambda return an empty
                            // string after reporting the tab. Otherwise the lambda returns the
                            // location.
                            null -> "".also {
                                vm.onTabOpened(tabName = categoryTab.name)
                            }

                            else -> data.vpnLocation.also { location ->
                                vm.onLocationClicked(
                                    location = location,
                                    tabName = categoryTab.name
                                )
                            }
                        }
                    },
                    settingsVM.subscriptionEvents.replayCache.lastOrNull().let { it is SevenUnits || it is ThirteenUnits }, sessionManager
                )
                layoutManager = LinearLayoutManager(requireContext())
            }
        }
    }

    override fun launchOnViewLifecycle() {
        super.launchOnViewLifecycle()

        viewLifecycleOwner.lifecycleScope.launch  {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            }
        }
    }
}
