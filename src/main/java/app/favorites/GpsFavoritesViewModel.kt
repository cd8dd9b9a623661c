/*
 * Keeps a Compose list of GPS favorites in step with the gateway and records which favorite the
 * user selected or deleted. The init block collects the gateway's favorites stream and passes each
 * emission to setFavorites, which reads the gateway's current point to decide which entry to mark
 * as activated. selectFavorite and deleteFavorite look points up in the shown list and publish a
 * labelled pair through selectionState. The track methods log each UI event twice, once to KINESIS
 * and once to AMPLITUDE.
 */
package app.favorites

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsProvider.AMPLITUDE
import analytics.AnalyticsProvider.KINESIS
import app.base.BaseViewModel
import gateway.FavoritesGateway
import app.gps.GpsPoint
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class GpsFavoritesViewModel(
    private val gateway: FavoritesGateway
) : BaseViewModel() {

    /**
     * Snapshot list backing favorites; each refresh clears it and refills it in place, so readers
     * keep the same list object.
     */
    private val _favorites = mutableStateListOf<GpsPoint>()
    /**
     * Holds an action label paired with the affected point; it starts with no point.
     */
    private val _selectionState = mutableStateOf<Pair<String, GpsPoint?>>("" to null)
    /**
     * With SharingStarted.Lazily, the gateway is subscribed only once favoritesFlow gets its first
     * collector; the value stays null until the gateway emits.
     */
    private val _favoritesFlow =
        gateway.observePoint().stateIn(viewModelScope, SharingStarted.Lazily, null)

    val selectionState: State<Pair<String, GpsPoint?>>
        get() = _selectionState
    val favorites: List<GpsPoint>
        get() = _favorites
    val favoritesFlow: StateFlow<GpsPoint?>
        get() = _favoritesFlow

    init {
        viewModelScope.launch {
            // collectLatest cancels a setFavorites call that is still waiting for the current
            // point when a newer list arrives, so only the latest list is shown.
            gateway.observeFavorites().collectLatest { setFavorites(it) }
        }
    }

    /**
     * Shows the given favorites; unless the gateway's current favorite is known to be inactive,
     * its entry in the list is marked as activated.
     */
    private suspend fun setFavorites(favorites: List<GpsPoint>) {
        // Takes one value from a fresh observePoint subscription instead of reading
        // _favoritesFlow, which may still hold its initial null.
        val currentFavorite = gateway.observePoint().first()
        if (currentFavorite != null && !currentFavorite.activated) {
            _favorites.apply {
                clear()
                addAll(favorites)
            }
        } else {
            val favoritesWithSelectedStatus = favorites.toMutableList()
            // For ids [1, 2, 3] with an activated current point of id 2, this finds entry 2, and
            // the list is shown with that entry copied as activated = true.
            val selectedFavorite = favoritesWithSelectedStatus.find {
                currentFavorite != null && it.id == currentFavorite.id
            }
            if (selectedFavorite != null) {
                val newSelectedFavorite = selectedFavorite.copy(activated = true)
                // indexOf matches by equality, so the slot replaced is that of the first element
                // equal to the one found.
                favoritesWithSelectedStatus[favoritesWithSelectedStatus.indexOf(selectedFavorite)] = newSelectedFavorite
                _favorites.apply {
                    clear()
                    addAll(favoritesWithSelectedStatus)
                }
            } else {
                _favorites.apply {
                    clear()
                    addAll(favorites)
                }
            }
        }
    }

    fun selectFavorite(id: Int) {
        // The lookup yields null if no shown favorite has this id, and the null is then published
        // with the label.
        val favorite = _favorites.find { it.id == id }
        trackGpsIconClicked()
        _selectionState.value = "select favorite" to favorite
    }

    fun deleteFavorite(id: Int) {
        // The point is looked up before removal starts, so it can still be published after the
        // gateway drops it.
        val favorite = _favorites.find { it.id == id }
        viewModelScope.launch {
            gateway.removeFavorite(id)
        }.invokeOnCompletion {
            _selectionState.value = "clear favorite" to favorite
        }
    }

    private fun trackGpsIconClicked() {
        themeRepository.analytics().logEvent(
            "gps_location_favorites_point_clicked", KINESIS
        )
        themeRepository.analytics().logEvent(
            "GPS location favorites gps icon clicked", AMPLITUDE
        )
    }

    fun trackDeleteClicked() {
        themeRepository.analytics().logEvent(
            "gps_location_favorites_popup_delete_clicked", KINESIS
        )
        themeRepository.analytics().logEvent(
            "GPS location favorites popup delete clicked", AMPLITUDE
        )
    }

    fun trackDeleteRequestClicked() {
        themeRepository.analytics().logEvent(
            "gps_location_favorites_delete_clicked", KINESIS
        )
        themeRepository.analytics().logEvent(
            "GPS location favorites delete clicked", AMPLITUDE
        )
    }

    fun trackDeleteCancelClicked() {
        themeRepository.analytics().logEvent(
            "gps_location_favorites_popup_delete_cancel_clicked", KINESIS
        )
        themeRepository.analytics().logEvent(
            "GPS location favorites popup delete cancel clicked", AMPLITUDE
        )
    }
}
