/*
 * Pairs a fresh request Metadata with the detections sent in one POST.
 */
package fpc.cloud

data class FpcRequestData(
    val metadata: Metadata,
    val detections: List<Detection>
)
