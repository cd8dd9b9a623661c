/*
 * One domain entry made of two integer identifiers and a string value.
 */
package app.debug.config

data class DevApiDomain(
    val id: Int,
    val typeId: Int,
    val value: String
)
