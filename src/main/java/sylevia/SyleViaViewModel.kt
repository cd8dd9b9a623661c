/*
 * Keeps a multi-selection of StorageKey values and runs the interactor on the chosen ones.
 * selectedList is the mutable source of truth, and after each change a persistent copy is pushed
 * into stateFlow, which the screen reads through state. Clear marks loading, runs the interactor
 * on IO, then clears the selection on Main whether it succeeded or failed. Confirm only emits a
 * one-off event.
 */
package sylevia

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.error.onSuccessOrFailure
import app.storage2.SyleVia
import app.storage2.StorageKey
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SyleViaViewModel(clearInteractor: Lazy<SyleVia>) : BaseViewModel() {
    /**
     * Resolved from the Lazy on first use, which is the first Clear.
     */
    private val interactor by lazy { clearInteractor.value }
    private val selectedList = mutableListOf<StorageKey>()
    /**
     * Kept in enum declaration order. ToggleItem indices refer to this same order.
     */
    private val allEntries = StorageKey.entries.toPersistentList()
    private val stateFlow = MutableStateFlow(StateSyleVia())
    val state: StateFlow<StateSyleVia> = stateFlow

    private val eventChannel = Channel<Unit>()
    val eventsFlow = eventChannel.receiveAsFlow()

    init {
        stateFlow.value = StateSyleVia(
            all = allEntries,
            selected = selectedList.toPersistentList()
        )
    }

    private fun resetSelection() {
        selectedList.clear()

        StateSyleVia(
            all = allEntries,
            selected = selectedList.toPersistentList()
        )
        // Keeps all, empties selected and ends loading, whatever the clear result was.
        stateFlow.value = stateFlow.value.copy(selected = selectedList.toPersistentList(), isLoading = false)
    }

    /**
     * Adding only when absent keeps selectedList free of duplicates.
     */
    private fun toggleSelection(key: StorageKey) {
        if (key in selectedList) {
            selectedList.remove(key)
        } else {
            selectedList.add(key)
        }
    }

    fun onEvent(event: SyleViaEvent) {
        when (event) {
            is SyleViaEvent.SelectAll -> {
                // Cleared first so select-all holds each key once.
                selectedList.clear()
                selectedList.addAll(allEntries)
                // Building a fresh state here also resets isLoading to false.
                stateFlow.value = StateSyleVia(
                    all = allEntries,
                    selected = selectedList.toPersistentList()
                )
            }

            is SyleViaEvent.ToggleItem -> {
                // event.index must lie in 0 until StorageKey.entries.size, or the lookup throws.
                toggleSelection(StorageKey.entries[event.index])
                stateFlow.value = StateSyleVia(
                    all = allEntries,
                    selected = selectedList.toPersistentList()
                )
            }

            is SyleViaEvent.Confirm -> {
                // trySend never suspends. With the default rendezvous channel, the event reaches
                // the screen's collector, which waits while the screen is shown, and goes back.
                eventChannel.trySend(Unit)
            }

            SyleViaEvent.Clear -> {
                stateFlow.value = stateFlow.value.copy(isLoading = true)
                // toList snapshots the selection, so later toggles don't change the keys in
                // flight. With clearAll false, only these storages are sent, and an empty
                // selection is still sent.
                syleVia(selectedList.toList(), false)
            }
        }
    }

    private fun syleVia(keys: List<StorageKey>, all: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = interactor.execute(
                SyleVia.Request(
                    clearAll = all,
                    storages = keys.toList(),
                )
            ).await()

            // Switches back to Main so selectedList and the state are not changed from an IO
            // thread.
            withContext(Dispatchers.Main) {
                result.onSuccessOrFailure(
                    success = { resetSelection() },
                    failure = { resetSelection() }
                )
            }
        }
    }
}
