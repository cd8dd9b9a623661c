/*
 * Immutable record of one content-capture event and its optional structure.
 */
package contentcapture

import compat.StructureCompat

internal data class ContentCaptureEvent(
    val id: Int,
    val timestamp: Long,
    val type: ContentCaptureType,
    val structureCompat: StructureCompat?,
)
