/*
 * Keeps the list of installed apps a user can pick from and mirrors the picked apps' paths to the
 * antivirus gateway. On creation it shows progress and loads apps from the session, checking those
 * whose path the gateway already stores. allApps holds every app, while installedApps is the
 * observable view that search rebuilds from it. selectedPaths holds the checked items, and each
 * check change updates both lists and that set before writing the selected paths back to the
 * gateway.
 */
package apps.select

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.viewModelScope
import antivirus.AntivirusGateway
import app.base.BaseViewModel
import app.device.AppSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first as x

class AppSelectionViewModel(
    private val commonUtilsProvider: AppSession,
    private val antivirusGateway: AntivirusGateway,
    private val context: Context
) : BaseViewModel() {
    /**
     * Compose-observable backing for visibleApps, so UI reading it recomposes on change; holds
     * either every app or the current search result.
     */
    private val installedApps = mutableStateListOf<AppItem>()

    /**
     * Unfiltered master list; filtering always starts here, so an empty query brings back every
     * app.
     */
    private val allApps = mutableListOf<AppItem>()

    private var searchQuery: String = ""

    data class AppItem(
        val appName: String,
        val path: String,
        val icon: ImageBitmap,
        val isChecked: Boolean
    )

    /**
     * Stores whole AppItem values, and data-class equality compares every field including
     * isChecked, so removing by value only matches an identical item.
     */
    private val selectedPaths = mutableSetOf<AppItem>()

    init {
        showProgress()
        loadInstalledApps()
    }

    fun showAllApps() {
        installedApps.clear()
        installedApps.addAll(allApps)
    }

    private fun filterByName(query: String) {
        // Case-insensitive substring match: "cam" keeps "Camera" and "Webcam".
        val filteredList = allApps.filter { it.appName.contains(query, ignoreCase = true) }
        installedApps.clear()
        installedApps.addAll(filteredList)
    }

    fun syncSelection() {
        viewModelScope.launch(Dispatchers.Main) {
            // Checks every visible app unless all of them are already checked, then unchecks them all
            val updatedList = installedApps.map {
                val isChecked = !installedApps.all { it.isChecked }
                it.copy(isChecked = isChecked)
            }
            // Equal sizes mean no filter has narrowed the view, so the master list and selection
            // are replaced wholesale.
            if (updatedList.size == allApps.size) {
                antivirusGateway.setCheckedAppPaths(selectedPaths.map { it.path })
                selectedPaths.clear()
                selectedPaths.addAll(updatedList.filter { it.isChecked })
                allApps.clear()
                allApps.addAll(updatedList)
            }
            // Matches by path, so toggles made in a filtered view also reach the master list and
            // the selection set.
            updatedList.forEach { updatedItem ->
                val index = allApps.indexOfFirst { it.path == updatedItem.path }
                if (index != -1) {
                    allApps[index] = updatedItem
                }
                if (updatedItem.isChecked) {
                    selectedPaths.add(updatedItem)
                } else {
                    selectedPaths.removeIf { it.path == updatedItem.path }
                }
            }
            antivirusGateway.setCheckedAppPaths(selectedPaths.map { it.path })
            installedApps.clear()
            installedApps.addAll(updatedList)

        }
    }

    fun resetFilter() {
        showAllApps()
    }

    val visibleApps: List<AppItem> get() = installedApps


    fun getSelectedApps(): Set<AppItem> = selectedPaths

    /**
     * The JVM name keeps this getter from clashing with getSelectedApps(), which would otherwise
     * share its JVM signature.
     */
    val selectedApps: Set<String> @JvmName("selectedAppPaths") get() = selectedPaths.map { it.path }.toSet()

    fun loadInstalledApps() {
        viewModelScope.launch(scopeContext) {
            // Takes the first value of the gateway's stored paths, so each app's starting check
            // state comes from one snapshot.
            val safeApps = antivirusGateway.getCheckedAppPaths().x()

            commonUtilsProvider.getInstalledApps().forEach { appInfo ->
                val appName = appInfo.loadLabel(context.packageManager).toString()
                val appPath = appInfo.publicSourceDir
                val iconDrawable = appInfo.loadIcon(context.packageManager)
                val icon = iconDrawable.toBitmap().asImageBitmap()

                // Apps with an empty label or no public source path are dropped, because the path
                // is the key used for matching elsewhere.
                if (appName.isNotEmpty() && appPath != null && appPath.isNotEmpty()) {
                    val isChecked = appPath in safeApps
                    val res = AppItem(
                        appName = appName,
                        path = appPath,
                        icon = icon,
                        isChecked = isChecked
                    )
                    installedApps.add(res)
                    if (isChecked) selectedPaths.add(res)
                }
            }
            // Filled only after the loop, so the master list starts equal to the first full view.
            allApps.addAll(installedApps)
            hideProgress()
        }
    }

    fun search(query: String) {
        viewModelScope.launch(scopeContext) {
            if (query.isEmpty()) showAllApps() else filterByName(query)
        }
    }

    fun setAppChecked(checked: Boolean, path: String) {
        installedApps.firstOrNull { it.path == path }?.let { app ->
            val index = installedApps.indexOf(app)
            val updatedApp = app.copy(isChecked = checked)
            installedApps[index] = updatedApp
            val allIndex = allApps.indexOf(app)
            allApps[allIndex] = updatedApp
            if (checked) {
                selectedPaths.add(updatedApp)
            } else {
                selectedPaths.remove(app)
            }
            val newRes = installedApps.toList()
            installedApps.clear()
            installedApps.addAll(newRes)
        }
        // Runs even when no visible app has this path, rewriting the current selection unchanged.
        viewModelScope.launch(scopeContext) {
            antivirusGateway.setCheckedAppPaths(getSelectedApps().map { app -> app.path })
        }
    }
}
