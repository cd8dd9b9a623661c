/*
 * Renders a vertical list of selectable options, each with an inset divider above it, title and
 * message text on the left and a radio button on the right. The group keeps no state of its own:
 * it marks the row whose id equals selectedId and reports taps through onChange with that row's
 * id. The caller must pass the new id back in for the selection to move. If no id matches
 * selectedId, nothing shows as selected.
 */
package app.compose.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Divider
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import theme.AppTheme
import unnamed.BodyRegularText
import unnamed.captionRegularMText
import app.theme4.Dimens

@Composable
fun RadioButtonGroup(
  data: List<RadioButtonData>,
  theme: AppTheme,
  selectedId: Int,
  onChange: (Int) -> Unit,
) {
  Column {
    // One divider is drawn above every row, including the first, and none after the last; an empty
    // list draws only an empty column.
    data.forEach { radioButtonData ->
      Divider(
        modifier = Modifier
          .height(1.dp)
          .padding(horizontal = Dimens.dp16),
        color = colorResource(theme.dividerColor)
      )
      // The whole 68dp row is selectable, so a tap anywhere on it calls onChange, not only a tap
      // on the button itself.
      Row(
        Modifier
          .fillMaxWidth()
          .height(68.dp)
          .selectable(
            selected = (radioButtonData.id == selectedId),
            onClick = {
              onChange(radioButtonData.id)
            }),
        verticalAlignment = Alignment.CenterVertically
      ) {

        // Weight 1f makes the text column take all the width the radio button leaves, which pushes
        // the button to the trailing edge.
        Column(
          modifier = Modifier
            .padding(horizontal = 16.dp)
            .weight(1f),
          verticalArrangement = Arrangement.Center
        ) {
          BodyRegularText(
            radioButtonData.title,
            color = colorResource(theme.textPrimary)
          )
          captionRegularMText(
            radioButtonData.message,
            color = colorResource(theme.textPrimary)
          )
        }
        // Selected and unselected colors are both the accent color, so only the button's inner dot
        // shows which option is chosen.
        RadioButton(
          selected = (radioButtonData.id == selectedId),
          onClick = {
            onChange(radioButtonData.id)
          },
          colors = RadioButtonDefaults.colors(
            selectedColor = colorResource(theme.accentColor),
            unselectedColor = colorResource(theme.accentColor)
          ),
        )
      }
    }
  }
}
