package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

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

/**
 * "By continuing you agree to the Terms of Service and Privacy Policy": the two link texts in the
 * link colour, each tagged so that a tap on it calls its own action.
 */
@Composable
fun TermsAndPolicyText(
    textColor: Int,
    linkColor: Int,
    prefix: String,
    termsText: String,
    termsTag: String,
    policyText: String,
    policyTag: String,
    separator: String,
    onPolicyClick: () -> Unit,
    onTermsClick: () -> Unit,
) {
    val link = SpanStyle(color = colorResource(linkColor))
    val text = buildAnnotatedString {
        append(prefix)
        append(" ")
        withLink(LinkAnnotation.Clickable(termsTag, TextLinkStyles(link)) { onTermsClick() }) { append(termsText) }
        append(separator)
        withLink(LinkAnnotation.Clickable(policyTag, TextLinkStyles(link)) { onPolicyClick() }) { append(policyText) }
    }
    Text(text = text, color = colorResource(textColor), style = AppTypography.body)
}
