/*
 * Keeps an editable list of debug domains for one owner type and runs a select, edit and save
 * cycle over them. The init block copies the gateway's domains into a Compose state list.
 * addDomain and selectDomain edit entries through selectedId and nameInput. validateDomain puts
 * the chosen domain into the DevApi's api or auth slot, stores it and then, if a user exists,
 * sends an auto-connect request.
 */
package app.domain

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import debugpanel.DebugPanelGateway
import app.debug.config.DevApi
import app.debug.config.DevApiDomain
import app.error.AutoConnectRequest
import app.error.onSuccessOrFailure
import app.network.NetworkUtils
import app.task.AuthRepository
import app.user2.UserGateway
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class DomainViewModel(
    private val gateway: DebugPanelGateway,
    private val userGateway: UserGateway,
    private val signOutInteractor: AuthRepository<AutoConnectRequest>,
    private val networkUtilsProvider: NetworkUtils,
    private val ownerId: Int,
) : BaseViewModel() {

    /**
     * The whole list is replaced on each gateway emission, so a blank entry from addDomain lasts
     * only until the next emission.
     */
    private val domainItems = mutableStateListOf<DevApiDomain>()

    /**
     * -1 means no domain is open for editing, and selectDomain branches on this value.
     */
    private val selectedIdState = mutableStateOf(-1)

    private val nameInputState = mutableStateOf("")

    init {
        viewModelScope.launch {
            launch {
                // Keep only the domains that belong to this owner
                gateway.currentDomains().collect { list ->
                    domainItems.clear()
                    domainItems.addAll(list.filter { it.typeId == ownerId })
                }
            }
        }
    }

    fun addDomain() {
        viewModelScope.launch {
            val list = gateway.currentDomains().first()
            // The next id is one above the highest id across every owner's domains, so ids 3 and 7
            // give 8, and an empty list gives 1.
            val nextId = (list.maxByOrNull { it.id }?.id ?: 0) + 1
            domainItems.add(DevApiDomain(nextId, ownerId, ""))
            // Resetting to -1 makes selectDomain open the new entry, and any edit that was open is
            // dropped unsaved.
            selectedId.value = -1
            selectDomain(nextId)
        }
    }

    fun saveDomain(domain: DevApiDomain) {
        viewModelScope.launch {
            gateway.saveDomain(domain)
        }
    }

    fun updateDomainState(state: DevApi) {
        viewModelScope.launch {
            gateway.updateDevApi(state.copy(enabled = state.enabled))
        }
    }

    fun removeDomain(id: Int) {
        viewModelScope.launch {
            gateway.removeDomain(id)
        }
    }

    val domains: List<DevApiDomain> get() = domainItems

    val nameInput: MutableState<String> get() = nameInputState

    val selectedId: MutableState<Int> get() = selectedIdState

    fun observeDomains() = gateway.domainsFlow().stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * With nothing open, a call opens the id and loads its value into nameInput, which becomes the
     * text "null" for an unknown id. A second call on the same id saves the input with spaces
     * removed and closes the editor. A call on a different id while one is open does nothing.
     */
    fun selectDomain(id: Int) {
        if (selectedId.value == -1) {
            selectedId.value = id
            val foundItem = domainItems.find {
                it.id == id
            }
            nameInput.value = foundItem?.value.toString()
        } else if (selectedId.value == id) {
            val noSpace = nameInput.value.replace(" ", "")
            nameInput.value = noSpace
            saveDomain(
                DevApiDomain(
                    id, ownerId, noSpace
                )
            )
            selectedId.value = -1
            nameInput.value = ""
        }
    }

    fun setNameInput(str: String) {
        nameInput.value = str
    }

    fun validateDomain(domainId: Int, devApi: DevApi) {
        viewModelScope.launch {
            // Only domains starting with https:// are applied
            val newState = when (ownerId) {

                // Owner 1 fills api and owner 2 fills auth, and other owners pass devApi through
                // unchanged. The !! throws if domainId is not in the list.
                1 -> {
                    val foundDomain = domainItems.find {
                        it.id == domainId
                    }!!
                    devApi.copy(
                        api = foundDomain
                    ).also {
                        // return@launch skips both the gateway write and fetchDomains.
                        if (!it.api.value.startsWith("https://")) return@launch
                    }
                }

                2 -> {
                    val foundSocketDomain = domainItems.find {
                        it.id == domainId
                    }!!
                    devApi.copy(
                        auth = foundSocketDomain
                    ).also {
                        if (!it.auth.value.startsWith("https://")) return@launch
                    }
                }

                else -> devApi
            }
            gateway.updateDevApi(newState)
            // coroutineContext is the launched coroutine's own context, and it is passed on to the
            // request.
            fetchDomains(coroutineContext)
        }
    }

    /**
     * When a user is present, the stateOf() flag is true while the request is awaited and is reset
     * to false on success or failure. reportDone runs whether or not a user exists.
     */
    private suspend fun fetchDomains(context: CoroutineContext) {
        userGateway.user.first()?.let {
            stateOf().value = true
            val request = AutoConnectRequest()
            signOutInteractor.execute(request, context).await().run {
                onSuccessOrFailure(
                    { stateOf().value = false },
                    { stateOf().value = false }
                )
            }
            networkUtilsProvider.reportDone()
        } ?: run {
            networkUtilsProvider.reportDone()
        }
    }
}
