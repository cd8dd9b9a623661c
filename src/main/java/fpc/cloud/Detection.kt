/*
 * Describes one detected file for upload: rule ids default to null, and source defaults to engine.
 */
package fpc.cloud

data class Detection(
    val name: String,
    val path: String,
    val size: Long,
    val sha256: String,
    val module_id: Int? = null,
    val rule_id: Int? = null,
    val sensor_rule_id: Int? = null,
    val source: String = "engine",
    val extra: DetectionExtra? = null
)
