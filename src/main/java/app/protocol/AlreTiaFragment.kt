/*
 * Shows a searchable list of app entries for split tunneling, lets the user switch each one on or
 * off, and reacts to view-model flows while the view is started. Search text is debounced into
 * appViewModel.searchApps, and the flows collected in launchOnViewLifecycle drive the list, the
 * empty view, the loading dialog and the header. When vpnViewModel reports CONNECTED, toggling an
 * app or pressing reconnect first shows a two-choice dialog, and only its OK button passes the
 * change on. Several flows end in disconnectIfConnected, which closes this screen and all others
 * unless the state is DISCONNECTED.
 */
package app.protocol

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.AppEntry
import app.core.BaseDialogFragment
import app.core.DialogLayouts
import app.dialogs.BaseDialogFragment.ButtonClickListener
import app.dialogs.DialogFactory
import app.languages2.AppListAdapter
import com.ralvidor.connect.R
import app.ui.viewext.onAfterTextChanged
import app.vpn.di.VpnViewModel
import by.kirich1409.viewbindingdelegate.viewBinding
import com.main.tv.databinding.FragmentChangeSplitTunnelBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ConnectionState

class AlreTiaFragment :
    BaseDialogFragment(DialogLayouts.SPLIT_TUNNELING),
    AppListAdapter.OnAppClickListener {
    private val appViewModel: SplitTunnelingViewModel by viewModel()
    private val vpnViewModel: VpnViewModel by viewModel()
    private val sharedViewModel: SettingsViewModel by viewModel()

    /**
     * Holds the pending search. Each keystroke cancels it, so only the last query typed within
     * SEARCH_DEBOUNCE_MS reaches searchApps.
     */
    private var searchJob: Job? = null

    private val viewBinding: FragmentChangeSplitTunnelBinding by viewBinding(
        FragmentChangeSplitTunnelBinding::bind,
    )

    /**
     * Kept in a field so that toggleApp and refreshFlow can notify it. It is null until the first
     * appsState emission, and showApps replaces it when a new view has no adapter yet.
     */
    private var adapter: AppListAdapter? = null

    override fun onBeforeViews() {
        super.onBeforeViews()

        // Debounce search input before filtering the app list
        viewBinding.searchInput.onAfterTextChanged { query ->
            searchJob?.cancel()
            // Uses the fragment's lifecycleScope, not the view's, so the job is cancelled only by
            // the next keystroke or by the fragment's destruction.
            searchJob =
                lifecycleScope.launch {
                    delay(SEARCH_DEBOUNCE_MS)
                    // Trimmed so that surrounding spaces don't change the result: " mail " is
                    // searched as "mail".
                    appViewModel.searchApps(query.trim())
                }
        }

        viewBinding.reconnectButton.setOnClickListener {
            // Reads the state once, at click time. The branch is chosen from this single snapshot.
            val state = vpnViewModel.connectionState.value
            if (state == ConnectionState.CONNECTED) {
                showReconnectDialog(
                    onOkClickListener =
                        object : ButtonClickListener {
                            override fun onClick(dialog: DialogFragment) {
                                // On OK, this path only enables tunneling. applyTunnelingChanges
                                // is reached only when the state is not CONNECTED.
                                appViewModel.setTunnelingEnabled(true)
                                dialog.dismiss()
                            }
                        },
                    onCancelClickListener =
                        object : ButtonClickListener {
                            override fun onClick(dialog: DialogFragment) {
                                dialog.dismiss()
                            }
                        },
                )
                // Returning here keeps the direct apply below from running while the dialog is
                // pending.
                return@setOnClickListener
            }
            appViewModel.applyTunnelingChanges()
        }
        viewBinding.backButton.setOnClickListener {
            getNavigator()?.close(this@AlreTiaFragment)
        }
    }

    override fun launchOnViewLifecycle() {
        super.launchOnViewLifecycle()

        viewLifecycleOwner.lifecycleScope.launch {
            // These collectors run only while the view is at least STARTED. They are cancelled on
            // stop and relaunched on restart, so a flow that replays its latest value delivers it
            // again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    appViewModel.appsState.collect { apps ->
                        setEmptyVisible(apps.isEmpty())
                        // Empty lists are still passed on, so the adapter is cleared while the
                        // empty view shows.
                        showApps(apps)
                    }
                }
                launch {
                    appViewModel.progressState.collect { isLoading ->
                        if (isLoading) showLoadingDialog() else dismissLoadingDialog()
                    }
                }
                launch {
                    appViewModel.filterFlow.collect { type ->
                        updateHeaderState(type)
                    }
                }
                launch {
                    // Like filterFlow, this updates the header, but null emissions are skipped.
                    appViewModel.filteredAppsFlow.collect { updatedType ->
                        updatedType?.let {
                            updateHeaderState(it)
                        }
                    }
                }
                launch {
                    vpnViewModel.protocolSaved.collect {
                        // Any emission triggers the connection check, whatever its value.
                        disconnectIfConnected()
                    }
                }
                launch {
                    // False emissions are ignored. True reconnects through refreshApps and then
                    // closes the screens unless the state is DISCONNECTED.
                    appViewModel.vpnEnabledState.collect { isEnabled ->
                        if (isEnabled) {
                            refreshApps()
                            disconnectIfConnected()
                        }
                    }
                }
                launch {
                    // True takes the reconnect-and-close path. False only redraws every row
                    // without touching the connection.
                    appViewModel.refreshFlow.collect { shouldReconnect ->
                        if (shouldReconnect) {
                            refreshApps()
                            disconnectIfConnected()
                        } else {
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by AppListAdapter when a row is tapped. The position is the row index used to redraw
     * only that item.
     */
    override fun onAppClick(
        data: AppEntry,
        position: Int,
    ) {
        val state = vpnViewModel.connectionState.value
        if (state == ConnectionState.CONNECTED) {
            showReconnectDialog(
                onOkClickListener =
                    object : ButtonClickListener {
                        override fun onClick(dialog: DialogFragment) {
                            // reconnect = true reaches the view model only through this CONNECTED
                            // dialog. A direct tap uses the default false.
                            toggleApp(data, position, reconnect = true)
                            dialog.dismiss()
                        }
                    },
                onCancelClickListener =
                    object : ButtonClickListener {
                        override fun onClick(dialog: DialogFragment) {
                            dialog.dismiss()
                        }
                    },
            )
            return
        }
        toggleApp(data, position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as owner, so the callback is removed when the fragment is
        // destroyed. While it is enabled, system back closes the screen through the navigator,
        // just like the back button.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    getNavigator()?.close(this@AlreTiaFragment)
                }
            },
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on the first display.
        sharedViewModel.trackSplitTunnelingScreenShown()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Gives the reconnect button initial focus for key-driven navigation.
        viewBinding.reconnectButton.requestFocus()
    }

    private fun showApps(apps: List<AppEntry>) {
        // The adapter is created and attached on the first list emission of each view. Later
        // emissions just replace its data.
        if (viewBinding.recyclerView.adapter == null) {
            adapter = AppListAdapter(this)
            viewBinding.recyclerView.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = this@AlreTiaFragment.adapter
                // Item animations are off, so a toggled row is redrawn by notifyItemChanged
                // without animating.
                itemAnimator = null
            }
            adapter?.setApps(apps)
            adapter?.notifyDataSetChanged()
        } else {
            adapter?.setApps(apps)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 0 selects the exclude texts and icon. Every other value, for example 1 or -1, selects
     * include.
     */
    private fun updateHeaderState(type: Int) {
        when (type) {
            0 -> {
                viewBinding.titleText.setText(R.string.split_tunneling_title_exclude)
                viewBinding.subtitleText.setText(R.string.split_tunneling_subtitle_exclude)
                viewBinding.iconImage.setImageResource(R.drawable.ic_split_exclude)
            }

            else -> {
                viewBinding.titleText.setText(R.string.split_tunneling_title_include)
                viewBinding.subtitleText.setText(R.string.split_tunneling_subtitle_include)
                viewBinding.iconImage.setImageResource(R.drawable.ic_split_include)
            }
        }
    }

    private fun setEmptyVisible(isVisible: Boolean) {
        viewBinding.emptyView.isVisible = isVisible
    }

    fun showReconnectDialog(
        onOkClickListener: ButtonClickListener,
        onCancelClickListener: ButtonClickListener,
    ) {
        // Does nothing when the fragment has no context, so the tap is dropped without a dialog.
        context?.let {
            DialogFactory()
                .createDualChoiceDialog(it, onOkClickListener, onCancelClickListener)
                .show(parentFragmentManager, "createReconnectAlreTiaDialog")
        }
    }

    private fun disconnectIfConnected() {
        // Only DISCONNECTED keeps this screen open. CONNECTED and every other state close this
        // fragment and then everything else through closeAll.
        when (vpnViewModel.connectionState.value) {
            ConnectionState.DISCONNECTED -> Unit

            else -> {
                getNavigator()?.close(this@AlreTiaFragment)
                getNavigator()?.closeAll()
            }
        }
    }

    private fun toggleApp(
        app: AppEntry,
        position: Int,
        reconnect: Boolean = false,
    ) {
        // Flips the enabled flag on the entry passed in before telling the view model, so the
        // redraw below shows the new state at once.
        if (app.enabled) {
            app.enabled = false
            // The view model gets the package name as key, plus the reconnect flag and the label.
            appViewModel.removeAppFromAlreTia(app.applicationInfo.packageName, reconnect, app.label)
        } else {
            app.enabled = true
            appViewModel.addAppToAlreTia(app.applicationInfo.packageName, reconnect, app.label)
        }
        adapter?.notifyItemChanged(position)
    }

    private fun refreshApps() {
        // Only calls reconnectIfActive. The list itself changes through appsState.
        vpnViewModel.reconnectIfActive()
    }

    companion object {
        /**
         * Keystrokes less than 50 ms apart cancel the earlier search, so typing "ab" quickly calls
         * searchApps once, with "ab".
         */
        private const val SEARCH_DEBOUNCE_MS = 50L
    }
}
