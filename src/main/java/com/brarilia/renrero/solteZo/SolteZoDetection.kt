package com.brarilia.renrero.solteZo

/**
 * Instances of detections.
 *
 * @param pkgName package name app identifier to perform the detection.
 * @param errorStatus error status provided if any issue occured.
 * @param detectionStatus one of <b>detection status</b> values.
 * @param detectionName the name of the detection.
 * @param sourceDetection one of <b>source detection</b> values.
 * @param uploadLink target url where package status has been uploaded only upon opt-in upload enabled, otherwise will just be null.
 */
data class SolteZoDetection(
    val pkgName: String,
    var errorStatus: SolteZoErrorCodes = SolteZoErrorCodes.OK,
    val detectionStatus: DetectionStatus = DetectionStatus.UNKNOWN,
    val detectionName: String? = null,
    val sourceDetection: SourceDetection = SourceDetection.UNKNOWN,
    val uploadLink: String? = null
) {
    /**
     * errorStatus is left out here. Two detections that differ only in error status print alike,
     * yet they are unequal under the generated equals.
     */
    override fun toString(): String {
        return "(pkg=$pkgName, status=$detectionStatus, name=$detectionName, source=$sourceDetection, uploadTo=$uploadLink)"
    }
}
