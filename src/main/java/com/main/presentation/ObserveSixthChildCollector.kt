/*
 * Shows each FindIpState on the fragment's IP address binding and logs every state under the
 * "newIp" tag.
 */
package com.main.presentation

import android.util.Log
import app.checkip.FindIpState
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveSixthChildCollector(private val fragment: MainFragment) : FlowCollector<FindIpState> {
    override suspend fun emit(value: FindIpState) = emitIp(value)

    suspend fun emitIp(ip: FindIpState) {
        Log.d("newIp", "ip = $ip")
        // Success binds the found address, Checking binds a placeholder message instead of an
        // address, and Failed binds null.
        when (ip) {
            is FindIpState.Success -> fragment.binding.bindIpAddress(ip.ip)
            is FindIpState.Checking -> fragment.binding.bindIpAddress("Checking your ip...")
            is FindIpState.Failed -> fragment.binding.bindIpAddress(null)
        }
    }
}
