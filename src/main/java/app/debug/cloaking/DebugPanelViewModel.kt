/*
 * Keeps a Compose snapshot list of cloaking configs in step with a gateway and writes edits back
 * to it. Loading starts in init: the gateway's first emitted list seeds the items, then a
 * collector refreshes them on each later emission. updateItem replaces one entry by title and
 * saves the whole list, while fetchCloakingConfigs sends a separate request through the injected
 * handler.
 */
package app.debug.cloaking

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.debug.config.CloakingConfigs
import debugpanel.DebugPanelHandler as CloakingConfigsInteractor
import debugpanel.DebugPanelGateway
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first as x
import app.error.AutoConnectRequest
import app.result2.foldResult as handle
import coroutine.request.RequestHandler.Companion.executeAsync as requestAsync

class DebugPanelViewModel(
	private val debugPanelGateway: DebugPanelGateway,
	private val getCloakingConfigsInteractor: CloakingConfigsInteractor,
) : BaseViewModel() {

	/**
	 * Snapshot-backed, so Compose readers recompose when entries are added, cleared or replaced.
	 */
	private val items: SnapshotStateList<CloakingConfigs> = mutableStateListOf()

	init {
		loadItems()
	}

	fun getItems(): List<CloakingConfigs> = items

	fun fetchCloakingConfigs() {
		viewModelScope.launch {
			val either = requestAsync(
				getCloakingConfigsInteractor,
				AutoConnectRequest(),
			).await()
			either.handle({ })
		}
	}

	fun loadItems() {
		viewModelScope.launch {
			// x takes only the first emission; collect then suspends this coroutine for later
			// ones, so seeding finishes before the collector runs.
			items.addAll(debugPanelGateway.getConfigs().x())
			debugPanelGateway.getConfigs().collect(ConfigListCollector(this@DebugPanelViewModel))
		}
	}

	fun updateItem(key: String, value: String) {
		// Only the first item whose title equals key is changed; an unknown key leaves the list
		// and storage untouched.
		items.firstOrNull { it.title == key }?.let { item ->
			val index = items.indexOf(item)
			// Each update marks the item as changed by the debug panel.
			items[index] = if (item.isChangedByDebugPanel) {
				item.copy(
					selected = value,
					isChangedByDebugPanel = true,
				)
			} else {
				item.copy(
					selected = value,
					isChangedByDebugPanel = true,
				)
			}
			viewModelScope.launch {
				debugPanelGateway.saveConfigs(items)
			}
		}
	}

	// Reloads the items from the gateway whenever it emits a new list.
	private class ConfigListCollector(private val viewModel: DebugPanelViewModel) : FlowCollector<List<CloakingConfigs>> {

		override suspend fun emit(value: List<CloakingConfigs>) {
			viewModel.replaceItems(value)
		}

		private suspend fun DebugPanelViewModel.replaceItems(list: List<CloakingConfigs>) {
			// Clearing first makes a refresh replace the entries instead of appending to them.
			items.clear()
			items.addAll(debugPanelGateway.getConfigs().x())
		}
	}
}
