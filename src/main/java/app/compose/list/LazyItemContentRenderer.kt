/*
 * Draws one AiModelPresentation row for a lazy list: icon, name, and a trailing mark when the
 * item's modelId equals selectedId. A click anywhere on the full-width row passes that item to
 * onClick.
 */
package app.compose.list

import Body
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import app.chat2.AiModelPresentation
import theme.AppTheme
import app.theme4.Dimens

class LazyItemContentRenderer(
    private val items: List<AiModelPresentation>,
    private val onClick: (AiModelPresentation) -> Unit,
    private val appTheme: AppTheme,
    private val selectedId: Long
) {

    /**
     * Must be called within a LazyItemScope. index is looked up in items, so it must be below
     * items.size, or items[index] throws.
     */
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        val item = items[index]

        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    onClick(item)
                }
                .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding)
        ) {

            Icon(
                imageVector = ImageVector.vectorResource(id = item.iconId),
                contentDescription = "",
                tint = colorResource(id = appTheme.textColors()),
            )

            // weight(1f) lets the name fill the width left over by the icons, which keeps the
            // selection mark pinned to the row's end.
            Body(
                text = item.name,
                color = colorResource(id = appTheme.textColors()),
                modifier = Modifier
                    .padding(horizontal = Dimens.horizontalPadding)
                    .weight(1f)
            )


            // Check mark on the currently selected entry
            if (selectedId == item.modelId) {
                // Its vector comes from appTheme.selectedColors() and shares the text tint with
                // the leading icon.
                Icon(
                    imageVector = ImageVector.vectorResource(id = appTheme.selectedColors()),
                    contentDescription = "",
                    tint = colorResource(id = appTheme.textColors()),
                )
            }
        }
    }
}
