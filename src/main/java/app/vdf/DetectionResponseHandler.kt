package app.vdf

import com.brarilia.renrero.internal.log.NLOKLog

/**
 * Takes the detection service's answers ([fpc.cloud.FpcClient]) and a detection's extra data
 * that the local scanner hands on: it logs them.
 */
object DetectionResponseHandler {
    fun handle(response: Any?) {
        NLOKLog.d("MavFpc", "Detection response: %s", response)
    }
}
