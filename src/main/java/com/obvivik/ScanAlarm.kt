package com.obvivik

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import belmetix.startScanService

/** The scheduled scan's alarm (scheduleAlarm): at the picked time it starts a scan. */
class ScanAlarm : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = startScanService(context, "start scan action")
}
