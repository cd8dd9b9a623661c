/*
 * Bundles a tab's title, its index and the composable screen it shows.
 */
package app.compose.view

import androidx.compose.runtime.Composable

open class TabItem(
    val title: String,
    val index: Int,
    val screen: @Composable () -> Unit
)
