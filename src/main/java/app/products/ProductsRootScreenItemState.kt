/*
 * One products-screen entry: resource ids for its text and icon, a type-specific status, a
 * progress that defaults to 0, and its tap callback.
 */
package app.products

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class ProductsRootScreenItemState(
    val type: ProductType,
    @param:StringRes val title: Int,
    @param:StringRes val description: Int,
    @param:DrawableRes val iconId: Int,
    val specificState: ProductSpecificState = ProductSpecificState.DEFAULT,
    val progress: Int = 0,
    val click: () -> Unit,
)
