/*
 * Keeps a launcher shortcut in step with the subscription state; the shortcut opens the main
 * activity with a request to start the VPN. initialize launches a collection of the subscription
 * account flow, and each emission goes to ShortcutStateCollector. That collector pushes an enabled
 * dynamic shortcut when the plan is active and disables the shortcut otherwise. close cancels the
 * scope's job and waits for the collection to end.
 */
package app.shortcut

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import app.foreground.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.ralvidor.connect.R
import app.subscription2.SubscriptionGateway
import subscription.SubscriptionV3
import app.config.PlanType

/**
 * The default scope runs on Dispatchers.Default with parallelism limited to one, so subscription
 * emissions and shortcut updates are handled one at a time.
 */
internal class VpnShortcutManager(
    private val subscriptionGateway: SubscriptionGateway,
    private val context: Context,
    private val appUtilsProvider: AppUtils,
    private val coroutineScope: CoroutineScope = CoroutineScope(
        Dispatchers.Default.limitedParallelism(1)
    ),
) : ShortcutInitializer {

    private var shortcutInfo: ShortcutInfoCompat? = null

    private fun createShortcut() {
        val activityName = appUtilsProvider.mainActivityClass().java
        val intent = Intent(
            context, activityName
        ).apply {
            // The action, URI and extra are what the main activity receives when the shortcut is
            // tapped.
            action = Intent.ACTION_VIEW
            data = Uri.parse("deeplink://mainscreen")
            putExtra("request-from-activity", "request-start-vpn")
        }
        val shortcut = ShortcutInfoCompat.Builder(context, SHORTCUT_ID)
            .setShortLabel(context.getString(R.string.connect_vpn_shortcut_labe))
            .setLongLabel(context.getString(R.string.connect_vpn_shortcut_long_labe))
            .setIcon(IconCompat.createWithResource(context, R.drawable.ic_connect_vpn_shortcut))
            .setIntent(intent)
            .build()
        shortcutInfo = shortcut
        // Re-enables the shortcut in case an earlier inactive state disabled it.
        ShortcutManagerCompat.enableShortcuts(context, listOf(shortcut))
        ShortcutManagerCompat.pushDynamicShortcut(context, shortcut)
    }

    private fun deleteShortcut() {
        // Disabling keeps the shortcut ID known to the launcher but makes it unlaunchable, and
        // createShortcut's enableShortcuts call restores it.
        ShortcutManagerCompat.disableShortcuts(context, listOf(SHORTCUT_ID), null)
    }

    override fun initialize() {
        // Each call launches a new collector on the shared scope, and that collector runs until
        // the flow completes or close cancels the scope.
        coroutineScope.launch {
            subscriptionGateway.subscriptionAccountFlow().collect(ShortcutStateCollector())
        }
    }

    /** Ends the collections that [initialize] started, once the one under way has stopped (the app's Koin closing). */
    fun close() = runBlocking { coroutineScope.coroutineContext.job.cancelAndJoin() }

    // Shows the shortcut while the subscription is active and removes it otherwise.
    private inner class ShortcutStateCollector : FlowCollector<SubscriptionV3?> {
        suspend fun handleState(subscription: SubscriptionV3?) {
            // A null subscription leaves the shortcut untouched; a status equal to
            // PlanType.active() creates it, and any other status disables it.
            subscription?.let { state ->
                if (state.status == PlanType.active()) {
                    createShortcut()
                } else {
                    deleteShortcut()
                }
            }
        }

        override suspend fun emit(value: SubscriptionV3?) {
            handleState(value)
        }
    }

    companion object {
        private const val SHORTCUT_ID = "connect_vpn_shortcut"
    }

}
