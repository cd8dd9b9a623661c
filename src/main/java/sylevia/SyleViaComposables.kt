package sylevia

import androidx.compose.foundation.layout.t_2
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme4.Dimens
import layout.DividerLayout

internal object SyleViaComposables {
    /**
     * Lazy-list item that draws one divider. It can only be called inside a LazyItemScope.
     */
    val composable: @Composable LazyItemScope.() -> Unit = {
        DividerLayout(
            modifier = t_2.i(Modifier, Dimens.itemSpacing())
        )
    }
}
