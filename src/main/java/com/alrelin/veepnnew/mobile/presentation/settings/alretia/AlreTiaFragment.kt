/*
 * Shows a searchable list of installed apps. Each row's check icon adds or removes the app's
 * package name through AlreTiaViewModel, and the title, description and icon switch with the
 * current AlreTiaModes value. onCreate must create both view models before onCreateView wires
 * clicks and observers to the views that AlreTiaUi builds. LiveData from AlreTiaViewModel drives
 * the list, the empty view and the mode texts. VpnViewModel supplies the connection state that
 * decides whether a change needs a confirm dialog and a VPN restart.
 */
package com.alrelin.veepnnew.mobile.presentation.settings.alretia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.alrelin.veepnnew.AppIds
import com.alrelin.veepnnew.domain.global.AlreTiaModes
import com.alrelin.veepnnew.domain.global.models.ConnectionState
import com.alrelin.veepnnew.mobile.presentation.VpnViewModel
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment
import com.alrelin.veepnnew.mobile.presentation.global.custom_view.dialog.Dialogs
import com.alrelin.veepnnew.mobile.presentation.settings.alretia.item.AppItem
import com.alrelin.veepnnew.tv.presentation.extensions.onTextChanged
import com.ralvidor.connect.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr

class AlreTiaFragment : BaseFragment() {

    /**
     * ViewModelProvider(this) scopes both view models to this fragment, so they survive
     * configuration changes but are not shared with the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModelAlreTiaViewModel = ViewModelProvider(this).get(AlreTiaViewModel::class.java)
        viewModelVpn = ViewModelProvider(this).get(VpnViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no attached context, no view is built and the fragment has no UI.
        val ctx = context ?: return null
        binding.createView(AnkoContext.createReusable(ctx, ctx))

        // These calls run after createView because both reach into views that only exist once the
        // Anko layout is built.
        setupClickListeners()
        observeViewModels()

        return binding.root
    }

    private val binding = AlreTiaUi()
    private lateinit var viewModelAlreTiaViewModel: AlreTiaViewModel
    private lateinit var viewModelVpn: VpnViewModel

    /**
     * Both adapters stay null until the first apps list arrives, and updateAdapter treats a null
     * itemAdapter as the signal to build the RecyclerView setup.
     */
    private var itemAdapter: ItemAdapter<AppItem>? = null
    private var fastAdapter: FastAdapter<AppItem>? = null

    /**
     * Holds the pending search so each keystroke can cancel the one before it.
     */
    private var searchJob: Job? = null

    private fun setupClickListeners() {
        binding.toolbar.backButton.setOnClickListener { reloadApps() }
        binding.searchEdit.onTextChanged { text ->
            searchJob?.cancel()
            searchJob = GlobalScope.launch {
                // debounce typing before searching
                delay(50)
                viewModelAlreTiaViewModel.search(text.trim().toString())
            }
        }
        // Tapping the description clears every chosen app. While disconnected this happens at
        // once; in any other state the user must confirm first, because the confirm path also
        // restarts the VPN.
        binding.descriptionText.setOnClickListener {
            if (viewModelVpn.connectionState.value == ConnectionState.DISCONNECTED) {
                viewModelAlreTiaViewModel.clearApps()
                fastAdapter?.notifyAdapterDataSetChanged()
            } else {
                showConfirmDialog(object : Dialogs.DialogAction {
                    override fun onAction(dialog: DialogFragment) {
                        viewModelAlreTiaViewModel.clearApps()
                        fastAdapter?.notifyAdapterDataSetChanged()
                        viewModelVpn.restart()
                        dialog.dismiss()
                    }
                }, object : Dialogs.DialogAction {
                    override fun onAction(dialog: DialogFragment) {
                        dialog.dismiss()
                    }
                })
            }

        }
        // Uses the same clearing behaviour as the description text, bound to the icon.
        binding.iconView.setOnClickListener {
            if (viewModelVpn.connectionState.value == ConnectionState.DISCONNECTED) {
                viewModelAlreTiaViewModel.clearApps()
                fastAdapter?.notifyAdapterDataSetChanged()
            } else {
                showConfirmDialog(object : Dialogs.DialogAction {
                    override fun onAction(dialog: DialogFragment) {
                        viewModelAlreTiaViewModel.clearApps()
                        fastAdapter?.notifyAdapterDataSetChanged()
                        viewModelVpn.restart()
                        dialog.dismiss()
                    }
                }, object : Dialogs.DialogAction {
                    override fun onAction(dialog: DialogFragment) {
                        dialog.dismiss()
                    }
                })
            }
        }
    }

    private fun updateAdapter(list: MutableList<AppItem>) {
        // The first emission builds the layout manager, adapter and click hook once. Later
        // emissions only swap the list, so the hook and adapter are reused.
        if (itemAdapter == null) {
            itemAdapter = ItemAdapter()
            fastAdapter = FastAdapter.with(itemAdapter!!)
            val layoutManager = LinearLayoutManager(requireContext())
            binding.recyclerView.layoutManager = layoutManager
            binding.recyclerView.adapter = fastAdapter
            fastAdapter?.withEventHook(object : ClickEventHook<AppItem>() {
                // Clicks are caught only on the check icon of AppItem rows, not on the whole row;
                // other holders get no hook.
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return if (viewHolder is AppItem.ViewHolder) {
                        viewHolder.itemView.findViewById<ImageView>(AppIds.ViewIds.checkIcon)
                    } else {
                        null
                    }
                }

                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<AppItem>,
                    item: AppItem
                ) {
                    // Only the CONNECTED state asks for confirmation, and every other state
                    // toggles at once. This differs from the clear action, which asks whenever the
                    // state is not DISCONNECTED.
                    if (viewModelVpn.connectionState.value == ConnectionState.CONNECTED) {
                        showConfirmDialog(object : Dialogs.DialogAction {
                            override fun onAction(dialog: DialogFragment) {
                                toggleApp(item)
                                dialog.dismiss()
                            }
                        }, object : Dialogs.DialogAction {
                            override fun onAction(dialog: DialogFragment) {
                                dialog.dismiss()
                            }
                        })
                    } else {
                        toggleApp(item)
                    }
                }
            })
            // set fills the freshly built adapter, while setNewList on later calls replaces its
            // items.
            itemAdapter!!.set(list)
        } else {
            itemAdapter!!.setNewList(list)
        }
    }

    /**
     * Flips the item's flag in place and mirrors it in the view model by package name, then
     * redraws all rows so the changed item shows its new state.
     */
    private fun toggleApp(item: AppItem) {
        if (item.isSelected) {
            item.isSelected = false
            viewModelAlreTiaViewModel.removeApp(item.applicationInfo.packageName)
        } else {
            item.isSelected = true
            viewModelAlreTiaViewModel.addApp(item.applicationInfo.packageName)
        }
        fastAdapter?.notifyAdapterDataSetChanged()
    }

    private fun observeViewModels() {
        // Null values are ignored. An empty list shows the empty view but still reaches
        // updateAdapter, so the old rows are replaced by nothing.
        viewModelAlreTiaViewModel.apps.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                setEmptyViewVisibility(it.isEmpty())
                updateAdapter(it)
            }
        })
        viewModelAlreTiaViewModel.emptyState.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it) {
                    showEmptyState()
                } else {
                    hideEmptyState()
                }
            }
        })
        // Any mode other than exclusive() gets the include title, text and icon. Icons are read
        // from theme attributes, and all rows are redrawn after the switch.
        viewModelAlreTiaViewModel.mode.observe(viewLifecycleOwner, Observer { mode ->
            if (mode != AlreTiaModes.exclusive()) {
                binding.titleText.setText(R.string.split_tunnel_title_include)
                binding.descriptionText.setText(R.string.split_tunnel_include)
                binding.iconView.setImageResource(requireContext().attr(R.attr.alreTiaIncludeIcon).resourceId)
            } else {
                binding.titleText.setText(R.string.split_tunnel_title_exclusive)
                binding.descriptionText.setText(R.string.split_tunnel_exclusive)
                binding.iconView.setImageResource(requireContext().attr(R.attr.alreTiaExclusiveIcon).resourceId)
            }
            fastAdapter?.notifyAdapterDataSetChanged()
        })
        // Any emission, whatever its value, restarts the VPN.
        viewModelAlreTiaViewModel.restartRequired.observe(viewLifecycleOwner, Observer {
            viewModelVpn.restart()
        })

        // After a restart the hosting activity is finished unless the VPN is disconnected.
        viewModelVpn.restartEvent.observe(viewLifecycleOwner, Observer {
            if (viewModelVpn.connectionState.value !== ConnectionState.DISCONNECTED) {
                requireActivity().finish()
            }
        })
    }

    private fun setEmptyViewVisibility(visible: Boolean) {
        binding.emptyView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Nulling the adapters makes the next view build a fresh adapter for its new RecyclerView,
     * instead of calling setNewList on one attached to the destroyed view.
     */
    override fun onDestroyView() {
        searchJob?.cancel()
        searchJob = null
        itemAdapter = null
        fastAdapter = null
        super.onDestroyView()
    }
}
