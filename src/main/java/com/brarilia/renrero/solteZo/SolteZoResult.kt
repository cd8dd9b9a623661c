package com.brarilia.renrero.solteZo

/**
 * Entry point for the result of any SDK operation.
 */
sealed class SolteZoResult {
    /**
     * The result of a complete scan.
     *
     * The [detections] contains a list of instances of each (pkg, malware) pairs of cloud detections.
     *
     * @param detections detections noticed for this scan.
     */
    data class Detections(
        val detections: List<SolteZoDetection>) :
        SolteZoResult()

    /**
     * The result communicating scan failure.
     *
     * @param errorCode an instance of an error code.
     */
    data class Failure(val errorCode: SolteZoErrorCodes) :
        SolteZoResult()
}
