/*
 * Holds one frame's group key, plus optional source info and group offset.
 */
package app.compose.debug

internal data class ComposeStackTraceFrame(
    val groupKey: Int,
    val sourceInfo: SourceInfo?,
    val groupOffset: Int?,
)
