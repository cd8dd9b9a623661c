package picker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * A column of one picker: the item before the value, the value and the item after it. Tapping a
 * neighbour selects it; the list wraps at its ends.
 */
@Composable
fun <T> ValuePicker(
    value: T,
    onValueChange: (T) -> Unit,
    listItems: List<T>,
    toText: (T) -> String,
    color: Color,
    textStyle: TextStyle,
    modifier: Modifier = Modifier,
) {
    val index = listItems.indexOf(value).coerceAtLeast(0)
    val previous = listItems[(index - 1 + listItems.size) % listItems.size]
    val next = listItems[(index + 1) % listItems.size]
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(toText(previous), Modifier.alpha(0.4f).clickable { onValueChange(previous) }.padding(4.dp), color, style = textStyle)
        Text(toText(value), Modifier.padding(4.dp), color, style = textStyle)
        Text(toText(next), Modifier.alpha(0.4f).clickable { onValueChange(next) }.padding(4.dp), color, style = textStyle)
    }
}
