package authwidgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import unnamed.BodyText
import unnamed.LinkText

/**
 * A line under an auth screen's title: the prompt ("No account yet?") in the text colour and the
 * link to the other auth screen in the link colour; only the link takes the tap.
 */
@Composable
fun SignUpHintText(
    prompt: String,
    textColor: Int,
    linkColor: Int,
    linkText: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Row(modifier = modifier) {
        BodyText(text = prompt, color = colorResource(textColor))
        LinkText(
            text = linkText,
            color = colorResource(linkColor),
            modifier = Modifier.padding(start = 4.dp).clickable(onClick = onClick),
        )
    }
}
