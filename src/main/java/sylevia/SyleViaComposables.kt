/*
 * Holds one LazyItemScope lambda that draws a divider padded above and below by
 * Dimens.itemSpacing, so list items can share one separator.
 */
package sylevia

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme4.Dimens

internal object SyleViaComposables {
    val composable: @Composable LazyItemScope.() -> Unit = {
        Divider(
            modifier = Modifier.padding(vertical = Dimens.itemSpacing)
        )
    }
}
