/*
 * Pairs a group number with an optional offset into its data.
 */
package app.compose.debug

internal data class ObjectLocation(val group: Int, val dataOffset: Int?)
