/*
 * Keeps mutable lists of base URLs for each kind of backend, seeded with fixed defaults. On first
 * access, a background coroutine checks whether the run is the debug-panel flavour. If so, it
 * follows the panel's dev API setting. On each emission it rewrites five of the lists in place,
 * either with the panel's decoded override or back to the defaults.
 */
package app.config

import debugpanel.DebugPanelGateway
import java.net.URLDecoder.decode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

object EndpointRegistry : KoinComponent {
    private val scope = CoroutineScope(Dispatchers.Default)

    val primaryHosts: MutableList<String> =
        mutableListOf(
            "https://main.example",
        )

    val serviceHosts: MutableList<String> =
        mutableListOf(
            "https://service.example",
        )

    /**
     * The order of the two sign-in gates is randomised once when the list is built, and again
     * whenever the defaults are restored below.
     */
    val signInHosts: MutableList<String> =
        mutableListOf(
            "https://gate-one.example",
            "https://gate-two.example",
        ).apply { shuffle() }

    val authHosts: MutableList<String> =
        mutableListOf(
            "https://main.example",
        )

    val locationHosts: MutableList<String> =
        mutableListOf(
            "https://geo.main.example",
        )

    val devHosts: MutableList<String> =
        mutableListOf(
            "https://api.staging.example",
        )

    val amplitudeHosts: MutableList<String> =
        mutableListOf(
            "https://analytics.example",
        )

    val platformAiHosts: MutableList<String> =
        mutableListOf(
            "https://ai.main.example",
        )

    val chatCompletionUrl: String = "https://ai.main.example/api/v2/chat-completion/send"

    /**
     * Holds the one running collection so that launchUpdates can cancel it before starting
     * another.
     */
    private var updates: Job? = null

    /**
     * Observation starts on first access of the object and runs on a background dispatcher; in
     * the flavour with the panel, di16 starts it again with the gateway that it chooses (a flavour
     * chosen after this object was first read, as a test does, is followed too).
     */
    init {
        scope.launch {
            if (isProduction("productionWithDebugPanel")) {
                launchUpdates(get())
            }
        }
    }

    /**
     * The lock covers both the cancel and the assignment in also, so a second caller always sees
     * and cancels the first caller's job.
     */
    @Synchronized
    fun launchUpdates(debugPanel: DebugPanelGateway): Job {
        updates?.cancel()
        return scope.launch {
                debugPanel.devApi.collect {
                    // All five lists are emptied first so override and default entries never mix;
                    // devHosts, amplitudeHosts and platformAiHosts are never touched.
                    serviceHosts.clear()
                    authHosts.clear()
                    signInHosts.clear()
                    primaryHosts.clear()
                    locationHosts.clear()

                    // A null emission takes the default branch, the same as a disabled override.
                    if (it?.enabled == true) {
                        // Add override to registries
                        val api = decode(it.api.value)
                        val auth = decode(it.auth.value)

                        // Sign-in gets only the auth URL, while the other four lists each get only
                        // the API URL as their single entry.
                        signInHosts.add(auth)
                        serviceHosts.add(api)
                        authHosts.add(api)
                        primaryHosts.add(api)
                        locationHosts.add(api)
                    } else {
                        // These literals repeat the initial values above and must stay in step
                        // with them.
                        serviceHosts.add("https://service.example")
                        authHosts.add("https://main.example")
                        signInHosts.add("https://gate-one.example")
                        signInHosts.add("https://gate-two.example")
                        primaryHosts.add("https://main.example")
                        locationHosts.add("https://geo.main.example")

                        signInHosts.shuffle()
                    }
                }
        }.also { updates = it }
    }
}
