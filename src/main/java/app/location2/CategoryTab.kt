package app.location2

import java.io.Serializable

/** A tab of the location list: a location category and its rank by weight (0 = heaviest). */
data class CategoryTab(
    val id: String,
    val name: String,
    val order: Int,
) : Serializable
