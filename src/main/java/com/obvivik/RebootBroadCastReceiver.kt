package com.obvivik

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import belmetix.startBelmeTix
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import scansettings.ScanSettings

/**
 * Enabled once protection or a scan schedule is set up (setRebootReceiverEnabled): after a
 * reboot, starts the real-time protection again when it is on.
 */
class RebootBroadCastReceiver : BroadcastReceiver(), KoinComponent {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (get<ScanSettings>().observeBelmeTixEnabled().first()) startBelmeTix(context)
            } finally {
                pendingResult.finish()
            }
        }
    }
}
